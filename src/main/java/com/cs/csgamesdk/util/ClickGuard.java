/*
 * Throttles clicks with one shared timestamp: a call passes only when more than intervalMillis has
 * passed since the last passing call.
 */
package com.cs.csgamesdk.util;

public class ClickGuard {

    private static long lastClickTime = 0;

    public static synchronized boolean isClickable(long intervalMillis) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > intervalMillis) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
