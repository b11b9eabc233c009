/*
 * Produces one device identifier for the SDK, caches it in memory and in SharedPreferences, and
 * offers small helpers for time, operator name, screen size and a DRM-based id. getImei checks the
 * in-memory value, then the stored one, then calls resolveImId, which tries the IMEI, OAID,
 * Android ID, DRM id and UniqueIDUtil in turn and tags the middle three with a source prefix.
 * isValidDeviceId filters each candidate, and hasValidPrefix applies it to stored values after
 * removing such a tag. A resolved id is written back only when it is non-empty.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import com.cs.mastersdk.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cs.csgamesdk.application.CSApplication;
import com.cs.csgamesdk.sdk.CSGameSDK;

import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.UUID;

public class DeviceManager {
    private static DeviceManager deviceManager = null;
    // SharedPreferences存储的key和名称
    private static final String SP_NAME = "traking_center";
    private static final String SP_KEY_IM_ID = "imId";
    /**
     * Volatile so the unlocked fast path in getImei sees a value written under the lock.
     */
    private static volatile String imId;
    public static final String DEFAULT_RANDOM_DEVICE_ID = "0000000000000000";
    /**
     * Tags that resolveImId puts in front of OAID, Android ID and DRM ids; hasValidPrefix strips
     * them before validating.
     */
    private static final String[] IM_ID_PREFIXES = {"oaid_", "androidid_", "drmId_"};

    public static DeviceManager getInstance() {
        if (deviceManager == null) {
            synchronized (DeviceManager.class) {
                if (deviceManager == null) {
                    deviceManager = new DeviceManager();
                }
            }
        }
        return deviceManager;
    }

    public String getLocalIMEI(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE");
        // Without READ_PHONE_STATE the method returns "" and never touches TelephonyManager.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String localImei = "";
        try {
            // From Android 10 (Q) on, this branch is skipped and the method returns "" even with
            // the permission granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                localImei = telephonyManager != null ? telephonyManager.getDeviceId() : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isValidDeviceId(localImei)) {
            return localImei;
        }
        return "";
    }

    public String getImei(Context context) {
        if (!TextUtils.isEmpty(imId)) {
            return imId;
        }
        // With no context, the id is resolved from CSApplication.application but neither cached
        // nor stored, so each such call resolves again.
        if (context == null) {
            return resolveImId(CSApplication.application);
        }
        // The lock is the DevicesUtil class object, shared with any code that synchronizes on that
        // class; the second check keeps two threads from both resolving and storing.
        synchronized (DevicesUtil.class) {
            if (!TextUtils.isEmpty(imId)) {
                return imId;
            }
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String storedId = sp.getString(SP_KEY_IM_ID, "");
            // A stored id is reused as is, so a source chosen once sticks even if one earlier in
            // resolveImId's order becomes available later.
            if (isValidDeviceId(storedId) || hasValidPrefix(storedId)) {
                imId = storedId;
                return imId;
            }

            storedId = resolveImId(context);
            if (!TextUtils.isEmpty(storedId)) {
                imId = storedId;
                sp.edit().putString(SP_KEY_IM_ID, storedId).apply();
            }
            // Returns "" when every source fails; nothing is stored, and the next call tries
            // again.
            return storedId;
        }
    }

    private boolean hasValidPrefix(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        for (String prefix : IM_ID_PREFIXES) {
            if (value.startsWith(prefix)) {
                // Only the first matching tag is stripped; for example, "oaid_0000" leaves "0000",
                // which is rejected.
                return isValidDeviceId(value.substring(prefix.length()));
            }
        }
        return isValidDeviceId(value);
    }

    private String resolveImId(Context context) {
        // The first valid source wins; IMEI and UniqueIDUtil values are returned without a tag.
        String localImei = getLocalIMEI(context);
        if (isValidDeviceId(localImei)) {
            return localImei;
        }
        String oaid = getOaid();
        if (isValidDeviceId(oaid)) {
            return "oaid_" + oaid;
        }
        String androidId = DevicesUtil.getAndroidId(context);
        if (isValidDeviceId(androidId)) {
            return "androidid_" + androidId;
        }
        String drmId = getdrmId();
        if (isValidDeviceId(drmId)) {
            return "drmId_" + drmId;
        }
        String uniqueId = UniqueIDUtil.getUniqueId(context);
        if (isValidDeviceId(uniqueId)) {
            return uniqueId;
        }
        return "";
    }

    public boolean isValidDeviceId(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String trimmed = value.trim();
        // Blank input and the placeholder values are rejected, case-insensitively, so "UNKNOWN"
        // also fails.
        if (trimmed.isEmpty()
                || DEFAULT_RANDOM_DEVICE_ID.equalsIgnoreCase(trimmed)
                || "unknown".equalsIgnoreCase(trimmed)) {
            return false;
        }
        // Any character other than 0, -, _, :, space or . makes the value valid, so
        // "00000000-0000-0000-0000-000000000000" fails while "0a" passes.
        for (int i = 0; i < trimmed.length(); i++) {
            char current = trimmed.charAt(i);
            if (current != '0' && current != '-' && current != '_' && current != ':' && current != ' ' && current != '.') {
                return true;
            }
        }
        return false;
    }

    private static String oaid = "";

    public String getOaid() {
        if (isValidDeviceId(oaid)) {
            return oaid;
        }
        try {
            // The media channel's OAID is tried first; an exception there falls through to the
            // lookup by reflection.
            String mediaOaid = CSMediaUtil.getInstance().getMediaOaid(CSGameSDK.mContext);
            if (isValidDeviceId(mediaOaid)) {
                oaid = mediaOaid;
                return oaid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The class is looked up by name at run time, so a build without it lands in the catch
            // and ends with "".
            Class<?> clazz = Class.forName("com.cs.csgamesdk.util.OaIdUtils");
            // 实例化类对象
            Object obj = clazz.newInstance();
            Method method = clazz.getMethod("getOAID");//找到方法
            // The result is stored even when invalid, but the final check returns "" for it and
            // the next call retries.
            oaid = (String) method.invoke(obj);
            if (isValidDeviceId(oaid)) {
                return oaid;
            }
        } catch (Exception e) {
            Log.e("tag", "异常：" + e.toString());
            e.printStackTrace();
        }
        Log.e("tag", "获取oaid:" + oaid);
        return isValidDeviceId(oaid) ? oaid : "";
    }

    public String getTime() {
        // Built on each call; formats in the device's default time zone and locale with a 24-hour
        // clock and no separators inside the date part.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    /**
     * This method returns current Connected mobile operators name
     */
    public String getOperators(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE");
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getNetworkOperatorName();
        }
        return "";

    }

    public String getResolution(Context context) {
        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
        if (mDisplayMetrics != null) {
            int mWidthPixels = mDisplayMetrics.widthPixels;
            int mHeightPixels = mDisplayMetrics.heightPixels;
            // Current display size in pixels as width*height, for example "1080*2340"; the numbers
            // follow the current orientation, so rotating the screen swaps them.
            return mWidthPixels + "*" + mHeightPixels;

        } else {
            return "";
        }
    }

    public String getdrmId() {
        String drmId = "";
        MediaDrm wvDrm = null;
        try {
            // Widevine 的 UUID
            UUID wideVineUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
            wvDrm = new MediaDrm(wideVineUuid);
            // Any failure opening the DRM scheme or reading the property leaves drmId as ""
            // through the catch.
            byte[] wideVineId = wvDrm.getPropertyByteArray("deviceUniqueId");
            drmId = bytesToHex(wideVineId);
        } catch (Exception e) {
            drmId = "";
        } finally {
            if (wvDrm != null) {
                // Released in finally so the DRM object is freed on both the success and the
                // failure path.
                wvDrm.release();
            }
        }
        return drmId;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (final byte b : bytes) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so -1 gives "ff"; single-digit
            // results are zero-padded, so 10 gives "0a", and each byte yields two lowercase hex
            // digits.
            String tmp = Integer.toHexString(b & 0xFF);
            if (tmp.length() == 1) {
                result.append('0');
            }
            result.append(tmp);
        }
        return result.toString();
    }
}
