/*
 * Wraps the "config" SharedPreferences file with typed save and get pairs for the user JSON, the
 * privacy version, the area data and its update time, and several flags and indices. Each getter
 * supplies a default for a missing key. Each setter commits with apply(), which writes to disk in
 * the background but updates the in-memory values at once, so a following get sees the new value.
 * The class also holds broadcast action names and two static dialog flags.
 */
package com.dortevio.cd.noahstat.client.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.blankj.utilcode.util.SPUtils;

public class Config {

    public final static String BROADCAST_MQTT_NOTICE = "com.client.mqtt.notice";
    public final static String BROADCAST_LOGOUT = "com.client.logout";

    public final static String SP_FILE_CONFIG = "config";

    public final static String SP_KEY_USER = "user";

    public final static String SP_KEY_PRIVACY_VERSION = "privacy_version";
    /**
     * Mutable process-wide flags that are not persisted; they are false again each time the class
     * is loaded.
     */
    public static Boolean showNetworkIncreaseFliterDialog = false;
    public static Boolean showStockChartTongbiDialog = false;
    public final static String SP_KEY_IS_AGREE_USER_PRIVACY = "is_agree_user_privacy";

    public static void saveUser(Context context, String userJSONStr) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(Config.SP_KEY_USER, userJSONStr);
        editor.apply();
    }

    /**
     * Returns "" when no user is saved; BaseApplication.getGUser turns that into a null user.
     */
    public static String getUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        String userJSONStr = sp.getString(Config.SP_KEY_USER, "");

        return userJSONStr;
    }

    /**
     * Removes the key, so getUser falls back to "" afterwards.
     */
    public static void clearUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.remove(Config.SP_KEY_USER);
        editor.apply();
    }

    /**
     * Besides saving the version in the config file, it marks agreement through
     * SPUtils.getInstance() rather than this editor; agreement is set to true whatever version is
     * passed.
     */
    public static void savePrivacyVersion(Context context, String version) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(Config.SP_KEY_PRIVACY_VERSION, version);
        editor.apply();

        SPUtils.getInstance().put(SP_KEY_IS_AGREE_USER_PRIVACY, true);
    }

    public static String getPrivacyVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getString(Config.SP_KEY_PRIVACY_VERSION, "");
    }

    public final static String SP_KEY_AREA_UPDATE_TIME = "area_update_time";
    /**
     * Stores the current wall-clock time in milliseconds; getAreaUpdateTime returns 0 when it was
     * never saved.
     */
    public static void saveAreaUpdateTime(Context context){
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(Config.SP_KEY_AREA_UPDATE_TIME, System.currentTimeMillis());
        editor.apply();
    }
    public static long getAreaUpdateTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getLong(Config.SP_KEY_AREA_UPDATE_TIME,0);
    }

    public final static String SP_KEY_AREA = "area";
    /**
     * Stores the area JSON as given without parsing it; getArea returns "" when nothing is saved.
     */
    public static void saveArea(Context context, String areaJSONStr){
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(Config.SP_KEY_AREA, areaJSONStr);
        editor.apply();
    }

    public static String getArea(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getString(Config.SP_KEY_AREA, "");
    }

    public final static String SP_KEY_CHECK_UPDATE = "check_update";
    public static void saveCheckUpdateFlag(Context context, boolean bCheckUpdate) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(Config.SP_KEY_CHECK_UPDATE, bCheckUpdate);
        editor.apply();
    }
    /**
     * Defaults to true when never saved; getAutoLoginFlag below follows the same rule.
     */
    public static boolean getCheckUpdateFlag(Context context){
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(Config.SP_KEY_CHECK_UPDATE, true);
    }

    public final static String SP_KEY_AUTO_LOGIN = "auto_login";
    public static void saveAutoLoginFlag(Context context, boolean bAutoLogin) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(Config.SP_KEY_AUTO_LOGIN, bAutoLogin);
        editor.apply();
    }
    public static boolean getAutoLoginFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(Config.SP_KEY_AUTO_LOGIN, true);
    }

    /**
     * Private and only read inside this class, as the fallback for the service index and as the
     * source of the log flag's default.
     */
    private static int DEFAULT_SERVICE_INDEX = 0;

    public final static String SP_KEY_SERVICE_INDEX = "service_index";
    public static void saveServiceIndex(Context context, int index) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(Config.SP_KEY_SERVICE_INDEX, index);
        editor.apply();
    }
    /**
     * Returns DEFAULT_SERVICE_INDEX, currently 0, when no index has been saved.
     */
    public static int getServiceIndex(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getInt(Config.SP_KEY_SERVICE_INDEX, DEFAULT_SERVICE_INDEX);
    }

    public final static String SP_KEY_B_LOG = "b_log";

    public static void saveBLog(Context context, boolean bLog) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(Config.SP_KEY_B_LOG, bLog);
        editor.apply();
    }
    /**
     * The default comes from DEFAULT_SERVICE_INDEX: at 0, the expression 0 != 0 is false, so the
     * flag reads false until saveBLog(true) is called; a nonzero default index would make it read
     * true.
     */
    public static boolean getBLog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(Config.SP_KEY_B_LOG, DEFAULT_SERVICE_INDEX != 0);
    }

    public final static String SP_KEY_USERNAME = "username";
    public final static String SP_KEY_PWD = "pwd";


    public final static String SP_KEY_SALES_CHANNEL = "sales_channel";
    /**
     * Stored as an int under "sales_channel"; the getter below reads the same key.
     */
    public static void saveSalesChannelFlag(Context context, int flag) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(Config.SP_KEY_SALES_CHANNEL, flag);
        editor.apply();
    }
    public static int getSalesChaneelFlag(Context context){
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getInt(Config.SP_KEY_SALES_CHANNEL,1);//默认为1
    }

    public final static String SP_KEY_ACTS_CHANNEL = "acts_channel";
    public static int getActsChaneelFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        return sp.getInt(Config.SP_KEY_ACTS_CHANNEL,1);//默认为1
    }
    public static void saveActsChannelFlag(Context context, int flag){
        SharedPreferences sp = context.getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(Config.SP_KEY_ACTS_CHANNEL, flag);
        editor.apply();
    }
}
