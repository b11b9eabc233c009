/*
 * Static readers for device, network, build and app data used in request maps. Most return "" or 0
 * rather than null when data is missing or a permission is lacking. That lets callers put the
 * values in directly. oaid is package-private state that ReflectionOaidUtil writes and getOaid
 * reads.
 */
package com.cs.master.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cs.mastersdk.support.v4.content.ContextCompat;

import java.util.Locale;

/**
 * 设备信息 reported with activation, login, enter-game and log records.
 */
public class DevicesUtil {
    /** Set by ReflectionOaidUtil once the OAID is known. */
    static String oaid = "";

    /**
     * Returns "" until ReflectionOaidUtil has stored a value.
     */
    public static String getOaid() {
        return oaid;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "" without READ_PHONE_STATE or where the system refuses the device id (API 29+).
     */
    public static String getIMEI(Context context) {
        // The permission is checked first because getDeviceId throws SecurityException without it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            // getDeviceId can return null or throw; both cases become "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Gives width then height in pixels, e.g. "1080*2340"; the order follows the current
        // orientation.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 1 移动, 2 联通, 3 电信, 0 unknown (by the SIM operator's MCC+MNC).
     */
    public static int getCarrierType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            return 0;
        }
        // The SIM operator string is MCC followed by MNC, with 460 being China's MCC, and matches
        // needs the whole string. For example, "46001" fits the second pattern and gives 2, while
        // "31026" fits none and gives 0.
        if (operator.matches("4600[0247]|46008")) {
            return 1;
        } else if (operator.matches("4600[169]")) {
            return 2;
        } else if (operator.matches("4600[35]|46011")) {
            return 3;
        }
        return 0;
    }

    /**
     * "WIFI", "5G", "4G", "3G", "2G", "MOBILE" or "NONE".
     */
    public static String buildNetworkState(Context context) {
        NetworkInfo info = NetworkUtil.activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected non-mobile network, such as Ethernet or Bluetooth, is also reported as
        // "WIFI".
        if (info.getType() != android.net.ConnectivityManager.TYPE_MOBILE) {
            return "WIFI";
        }
        // The TelephonyManager type constants are compile-time ints, so this switch also runs on
        // versions that predate some of them, such as NR.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            default:
                // Unknown and unlisted subtypes fall back to "MOBILE".
                return "MOBILE";
        }
    }

    public static String getAndroidId(Context context) {
        // A null ANDROID_ID is turned into "" to match the other readers.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static int getVersionCode(Context context) {
        return ConfigUtil.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return ConfigUtil.getVersionName(context);
    }

    public static String language(Context context) {
        // Returns only the default locale's language code, e.g. "zh", with no region.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Unlike the rest this is an instance method, so it needs a DevicesUtil object; an unknown
     * package gives "".
     */
    public String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
