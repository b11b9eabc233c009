/*
 * Checks the active network through ConnectivityManager; the package-private lookup is shared with
 * DevicesUtil.
 */
package com.cs.master.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Connected means a link is up; available only means one could be made, so
        // isNetworkAvailable can be true while this is false.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no manager or no active network, and both public checks treat
        // that as false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
