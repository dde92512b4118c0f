/*
 * Holds the logout broadcast action that BaseService listens for.
 */
package com.dortevio.cd.noahstat.client.engine;

public class Constants {

    public final static String BROADCAST_LOGOUT = "com.noahstat.logout";

}
