/*
 * Keeps one host string in a private preferences file of its own. initHostConf must run first.
 * Until then getHost returns the default and freezeHost does nothing.
 */
package com.cs.master.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 域名固化: the API host CSAsyncTaskUtil moved to after a failed connection, kept across launches
 * in its own file (read before AppPreference is set up).
 */
public class HostFreeze {
    private static SharedPreferences preferences;

    public static void initHostConf(Context context) {
        preferences = context.getSharedPreferences("cs_host_freeze", Context.MODE_PRIVATE);
    }

    /**
     * The frozen host, else defaultHost, else "".
     */
    public static String getHost(String defaultHost) {
        // A missing or empty stored value falls through to the default, and a null default becomes
        // "".
        String host = preferences == null ? "" : preferences.getString("host", "");
        if (TextUtils.isEmpty(host)) {
            return defaultHost == null ? "" : defaultHost;
        }
        return host;
    }

    static void freezeHost(String host) {
        if (preferences != null) {
            // commit writes synchronously, so the host is on disk before the call returns.
            preferences.edit().putString("host", host).commit();
        }
    }
}
