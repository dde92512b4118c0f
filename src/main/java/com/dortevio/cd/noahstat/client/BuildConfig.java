package com.dortevio.cd.noahstat.client;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dortevio.cd.noahstat.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3900;
  public static final String VERSION_NAME = "3.11.0";
}
