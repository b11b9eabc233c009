/*
 * Sends and receives in-app broadcasts whose action is the package name plus a fixed suffix,
 * carrying the extras "data" and "type". Each Activity holds at most one receiver, tracked in a
 * static map. For that reason registerBroadcast must be paired with destoryBroadcast when the
 * Activity goes away.
 */
package com.cs.master.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * 广播: SDK events (type 1 = switch-login result, extra "data" the login data) inside the app.
 */
public class BroadCastUtils {
    private static final String ACTION = ".cs.master.BROADCAST";
    /**
     * Keyed by Activity, each entry holds a strong reference until destoryBroadcast removes it.
     */
    private static final Map<Activity, BroadcastReceiver> receivers = new HashMap<>();

    public static void sendBroadCast(Context context, String data, int type) {
        Intent intent = new Intent(context.getPackageName() + ACTION);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("data", data);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    public static void registerBroadcast(Activity activity, BroadcastReceiver receiver) {
        // Any earlier receiver for this Activity is unregistered first, so calling register twice
        // never leaves two live receivers.
        destoryBroadcast(activity);
        IntentFilter filter = new IntentFilter(activity.getPackageName() + ACTION);
        // From API 33 the flagged overload is used, marking the receiver not exported so only this
        // app can reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
        receivers.put(activity, receiver);
    }

    public static void destoryBroadcast(Activity activity) {
        BroadcastReceiver receiver = receivers.remove(activity);
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }
}
