/*
 * Static helpers that read device facts. getIdentifier returns the Android ID, or else a random
 * UUID kept in private SharedPreferences so it stays stable across launches. getDeviceName tries a
 * list of system properties, then a model alias map, then Build.MODEL. The notch and status-bar
 * helpers return nothing and instead pass their results to CallJS callbacks.
 */
package com.lanvarex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.lanvarex.ducall.CallJS;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import layaair.game.browser.NotchUtils;

/**
 * 设备信息获取工具类
 */
public class DeviceUtils {

    /**
     * 获取设备的唯一标识码
     * 优先使用 Android ID。
     * 若 Android ID 为空或获取失败，使用 UUID 兼容其他设备。
     */
    public static String getIdentifier(Context context) {
        // 优先获取 Android ID
        String androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );

        // 验证 Android ID 有效性（非null且非空）
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }

        // 备用方案：使用 UUID 并持久化存储
        SharedPreferences prefs = context.getSharedPreferences(
                "DevicePrefs_GUID",
                Context.MODE_PRIVATE
        );
        // Reuses a UUID stored by an earlier run, so the fallback ID persists across restarts
        // until the app's data is cleared.
        String uuid = prefs.getString("DeviceId_GUID", null);

        // 若未生成过 UUID，创建并保存
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("DeviceId_GUID", uuid);
            // apply() writes asynchronously, and the new UUID is returned right away regardless.
            editor.apply();
        }

        return uuid;
    }

    /**
     * 获取刘海屏信息
     *
     * @param context 上下文
     */
    public static void getNotchInfo(Context context)
    {
        boolean notch = NotchUtils.isNotch(context);
        // The notch flag is sent as an int: 1 with a notch, 0 without.
        int value = 1;
        if (!notch) {
            value = 0;
        }
        CallJS.ins().getNotchInfoCB(value);
    }

    /**
     * 获取状态栏高度
     *
     * @param context 上下文
     */
    public static void getStatusHeight(Context context)
    {
        CallJS.ins().getStatusHeightCB(NotchUtils.getStatusHeight(context));
    }

    public static String getDeviceName() {
        String[] propKeys = new String[] {
                "ro.product.marketname",
                "ro.config.marketing_name",
                "ro.vendor.product.display",
                "ro.vivo.market.name",
                "ro.oppo.market.name",
                "ro.product.oppo_model",
                "ro.vendor.oplus.market.enname",
                "ro.config.devicename"
        };

        // Keys are tried in array order, and the first non-empty value wins and is returned
        // trimmed.
        for (String key : propKeys) {
            String value = getSystemProperty(key);
            if (!TextUtils.isEmpty(value)) {
                Log.d("SDKBdg", "型号名称 " + key + "=" + value);
                return value.trim();
            }
        }

        // 兜底映射表
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            // The lookup uses the upper-cased model, so the map's keys must be upper case to
            // match.
            String alias = MODEL_NAME_MAP.get(model.toUpperCase());
            if (!TextUtils.isEmpty(alias)) {
                Log.d("SDKBdg", "型号名称 映射表 " + model + "=" + alias);
                return alias;
            }
        }

        // 最终兜底
        if (!TextUtils.isEmpty(model)) {
            Log.d("SDKBdg", "型号名称 fallback Build.MODEL=" + model);
            return model;
        }

        // Reached only when Build.MODEL is empty as well.
        return "unknown";
    }

    private static final Map<String, String> MODEL_NAME_MAP = new HashMap<>();

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection. Any
            // failure is logged and yields "", which makes the caller try the next key.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            Object result = method.invoke(null, key, "");
            return result != null ? result.toString() : "";
        } catch (Exception e) {
            Log.w("SDKBdg", "读取系统属性失败: " + key, e);
        }
        return "";
    }
    
    /**
     * 获取手机型号
     */
    public static String getDeviceModel() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        Log.e("手机型号:", "manufacturer: " + manufacturer + ", model: " + model);
        String phoneModel = "";
        // Avoids repeating the maker's name: manufacturer "Foo" with model "Foo 5" gives "Foo 5",
        // and with model "Bar 5" gives "Foo Bar 5". The check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            phoneModel = model;
        } else {
            phoneModel = manufacturer + " " + model;
        }
        return phoneModel;
    }

}
