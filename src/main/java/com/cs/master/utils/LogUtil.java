/*
 * Wraps android.util.Log with one global switch: info and debug lines print only after
 * setProLog(true), while errors always print. Messages go through String.valueOf, so a null
 * message prints as "null".
 */
package com.cs.master.utils;

import android.util.Log;

/**
 * 日志工具: android.util.Log behind a switch that sdk.properties "debug" turns on; errors always go out.
 */
public class LogUtil {
    private static final String TAG = "libMaster";
    private static boolean proLog = false;

    public static void setProLog(boolean isLog) {
        proLog = isLog;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (proLog) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (proLog) Log.d(tag, String.valueOf(msg));
    }

    /**
     * The author is prefixed to the message, e.g. d("a", "T", "x") logs "a: x" under tag T.
     */
    public static void d(String author, String tag, String msg) {
        d(tag, author + ": " + msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String author, String tag, String msg) {
        e(tag, author + ": " + msg);
    }
}
