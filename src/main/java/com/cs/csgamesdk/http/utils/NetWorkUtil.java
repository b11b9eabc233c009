/*
 * Answers network questions for the platform's screens: the connected check delegates to the
 * master SDK's NetworkUtil, while the type check reads the active network directly.
 */
package com.cs.csgamesdk.http.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.cs.master.utils.NetworkUtil;

/**
 * The network's state for the platform's screens.
 */
public class NetWorkUtil {

    public static boolean isConnected(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }

    /**
     * Tells the user when there is no network (a request that failed for that reason).
     */
    public static void checkNetworkTip(Activity activity) {
        // A null activity is skipped; the toast appears only when there is no connection.
        if (activity != null && !isConnected(activity)) {
            Toast.makeText(activity, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
