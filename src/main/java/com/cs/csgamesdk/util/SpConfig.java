/*
 * Reads and writes the agreement checkbox state by passing straight through to
 * SharedPreferenceUtil.
 */
package com.cs.csgamesdk.util;

import android.content.Context;

/**
 * The agreement checkbox state. The login dialogs and the one-key and register pages share one
 * stored state (SharedPreferenceUtil's protocol_check_state), so a tick or untick in any of them is
 * what the next one shows.
 */
public class SpConfig {

    public static boolean getProtocolState(Context context) {
        return SharedPreferenceUtil.getProtocolState(context);
    }

    public static void storeProtocolState(Context context, boolean checkState) {
        SharedPreferenceUtil.storeProtocolState(context, checkState);
    }

    /**
     * The login pair are aliases of the plain pair, so reading or storing through either one
     * changes the same value.
     */
    public static boolean getLoginProtocolState(Context context) {
        return getProtocolState(context);
    }

    public static void storeLoginProtocolState(Context context, boolean checkState) {
        storeProtocolState(context, checkState);
    }
}
