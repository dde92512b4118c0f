/*
 * Writes debug messages to logcat under one fixed tag, unless logging was switched off
 * process-wide through the static setLogEnable flag.
 */
package com.dortevio.cd.noahstat.client.utils;

import android.util.Log;

/**
 * 调试日志，输出到 logcat，标签为 TAG。
 */
public class Debug {

    private static final String TAG = "NoahStat";

    private static boolean sLogEnable = true;

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static void log(String msg) {
        if (!sLogEnable) {
            return;
        }
        Log.d(TAG, msg == null ? "null" : msg);
    }
}
