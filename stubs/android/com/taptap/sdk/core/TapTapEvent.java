/*
 * Stand-in for TapTapEvent of the TapTap SDK (com.taptap.sdk.core, TapTap's event reporting): each
 * call is recorded in events as "<method> <arguments>" (and logged) instead of being sent; userId
 * and oaid hold what was last set.
 */
package com.taptap.sdk.core;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TapTapEvent {
    public static final List<String> events = new ArrayList<>();
    public static String userId;
    public static String oaid;

    public static void logDeviceLoginEvent() {
        record("logDeviceLoginEvent");
    }

    public static void setUserId(String userId, JSONObject properties) {
        TapTapEvent.userId = userId;
        record("setUserId " + userId + " " + properties);
    }

    public static void clearUser() {
        userId = null;
        record("clearUser");
    }

    public static void setOAID(String oaid) {
        TapTapEvent.oaid = oaid;
        record("setOAID " + oaid);
    }

    public static void logPurchasedEvent(TapTapPurchasedEvent event) {
        record("logPurchasedEvent " + event);
    }

    public static void logEvent(String name, JSONObject properties) {
        record("logEvent " + name + " " + properties);
    }

    private static synchronized void record(String event) {
        events.add(event);
        Log.d("TapTapEvent", event);
    }
}
