/*
 * Thin static logging helpers over android.util.Log; the one-argument e uses the fixed csgamesdk
 * tag.
 */
package com.cs.csgamesdk.util;

import android.util.Log;

/**
 * The platform's log, over android.util.Log; a null message logs as "null".
 */
public class Logger {
    private static final String TAG = "csgamesdk";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
