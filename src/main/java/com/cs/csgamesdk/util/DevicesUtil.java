/*
 * Gathers device and app identifiers for the platform's requests. Most values come from the master
 * SDK's DevicesUtil or from config read through CommonUtil. getpublicData ties them together: it
 * puts the IMEI (or UniqueIDUtil's id), OAID, Android id, build fields, app version and referer
 * into a new map on each call, and callers merge that map into their request parameters.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.report.center.TrackingUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Device and app values for the platform's requests. The shared ones come from the master SDK's
 * com.cs.master.utils.DevicesUtil.
 */
public class DevicesUtil {

    public static String getAndroidId(Context context) {
        return com.cs.master.utils.DevicesUtil.getAndroidId(context);
    }

    public static String getVersionName(Context context) {
        return com.cs.master.utils.DevicesUtil.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return com.cs.master.utils.DevicesUtil.getVersionCode(context);
    }

    public static String getPackgeName(Context context) {
        return context.getPackageName();
    }

    /**
     * The pay page version: sdk.properties, else the manifest meta-data, key pay_version; "" when
     * neither sets it.
     */
    public static String getPayVersion(Context context) {
        return CommonUtil.getValueFromProAndManif(context, "pay_version", "");
    }

    /**
     * A build value such as capr ("1" = phone login first): sdk.properties, else the manifest
     * meta-data of that name; "" when neither sets it.
     */
    public static String loadGradleConfig(Context context, String key) {
        return CommonUtil.getValueFromProAndManif(context, key, "");
    }

    /**
     * The hardware serial, "" where the system withholds it.
     */
    public static String getSerialNumber() {
        String serial;
        try {
            // From Android O, Build.getSerial can throw a SecurityException when the phone-state
            // permission is missing, so the catch falls back to Build.SERIAL.
            serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (Exception e) {
            serial = Build.SERIAL;
        }
        // Null and Build.UNKNOWN both become "", so callers need only check for an empty string.
        return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
    }

    /**
     * The device and app parameters merged into most requests. It holds no username, access_token
     * or game_id: callers putAll it over their own values.
     */
    public static Map<String, Object> getpublicData(Context context) {
        Map<String, Object> map = new HashMap<>();
        String imei = DeviceManager.getInstance().getImei(context);
        // When DeviceManager has no IMEI, UniqueIDUtil's id is sent as device_imei instead.
        if (TextUtils.isEmpty(imei)) {
            imei = UniqueIDUtil.getUniqueId(context);
        }
        String oaid = DeviceManager.getInstance().getOaid();
        // Once the game params are set, their referer is used; before that the SDK's channel is
        // used, so early requests still carry a source.
        String referer = CSGameSDK.mGameParams != null ? CSGameSDK.mGameParams.getReferer() : CSGameSDK.defaultSDK().getChannel(context);
        map.put("platform", "3");
        map.put("platform_type", "2");
        map.put("game_genre", "1");
        map.put("sdk_version", "3.0.0");
        map.put("device_imei", imei);
        map.put("device_oaid", oaid);
        map.put("android_id", getAndroidId(context));
        map.put("androidid", getAndroidId(context));
        // device_id is TrackingUtil's device UUID, built from the OAID when there is one and from
        // a fixed fallback string otherwise.
        map.put("device_id", TrackingUtil.getInstance().getDeviceUuid(TextUtils.isEmpty(oaid) ? "14" : oaid));
        map.put("device_model", Build.MODEL);
        map.put("device_brand", Build.BRAND);
        map.put("device_os", Build.VERSION.RELEASE);
        map.put("app_version", getVersionName(context));
        // Every value put in the map is a String, the version code included, even though the map's
        // type allows any Object.
        map.put("app_version_code", String.valueOf(getVersionCode(context)));
        map.put("package_name", context.getPackageName());
        // referer and current_referer always carry the same value here.
        map.put("referer", referer);
        map.put("current_referer", referer);
        return map;
    }
}
