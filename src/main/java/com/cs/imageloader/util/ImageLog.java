/*
 * Wraps android.util.Log under one fixed tag and gates every call on a static switch. The switch
 * starts off, so nothing is logged until setEnabled(true) is called.
 */
package com.cs.imageloader.util;

import android.util.Log;

/**
 * 内部日志工具类 可通过 setEnabled 开关日志输出。
 */
public final class ImageLog {

    private static final String TAG = "ImageLoader";
    /** 是否启用 */
    private static boolean sEnabled = false;

    private ImageLog() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void d(String msg) {
        if (sEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (sEnabled) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg, Throwable t) {
        if (sEnabled) {
            Log.e(TAG, msg, t);
        }
    }
}
