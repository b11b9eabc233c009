/*
 * Gathers device identifiers and descriptions as static, stateless lookups. Phone identifiers are
 * read only with READ_PHONE_STATE. A UUID is derived from ANDROID_ID and the telephony values. The
 * manufacturer comes from a system property, with a Build fallback. Plain Build fields are
 * returned as they are, and a carrier name is chosen from the subscriber ID prefix.
 */
package com.cs.master.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cs.mastersdk.support.v4.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * 设备信息
 */

public class DeviceUtil {

    /**
     * 获取IMEI，国际移动设备识别码
     */
    public static String getIMEI(Context context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission an empty string comes back and getDeviceId is never called.
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getDeviceId();
        }
        return "";
    }


    /**
     * 根据设备号、SIM卡序列号和ANDROID_ID生成设备UUID
     */
    public static String getDeviceUUID(Context context) {

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // 无电话权限时设备号和SIM卡序列号按未知(null)计
        boolean granted = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        // Concatenating with "" turns null into the text "null", so a denied permission or a
        // missing identifier still hashes to a fixed value instead of throwing.
        String tmDevice = "" + (granted ? tm.getDeviceId() : null);
        String tmSerial = "" + (granted ? tm.getSimSerialNumber() : null);
        String androidId = ""
                + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The upper 64 bits come from the ANDROID_ID hash. The lower 64 bits put the device ID
        // hash in the top 32 and OR in the SIM serial hash. The same inputs therefore always give
        // the same UUID.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    public static final String getMobileManufacturer() {
        Process p = null;
        String manufacturer = "";
        try {
            // Reads a vendor system property through the getprop shell command; only the first
            // line of output is used.
            p = Runtime.getRuntime().exec("getprop apps.customerservice.device");
            // 获取返回结果
            BufferedReader bufferReader = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            manufacturer = bufferReader.readLine();
            // If readLine returns null, toUpperCase throws and the catch leaves manufacturer null.
            // The isEmpty check below then swaps in Build.MANUFACTURER.
            manufacturer = manufacturer.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = android.os.Build.MANUFACTURER;
        }
        // Uppercased again so that the Build fallback has the same case as the property value.
        return manufacturer.toUpperCase();
    }


    public static final String getMobileModel() {
        return Build.MODEL;
    }


    public static String getSystemVersionRelease() {

        return Build.VERSION.RELEASE;
    }

    public static String getSystemName() {
        // Returns the build's product name field.
        return Build.PRODUCT;
    }

    public static String getCarrier(Context context) {

        TelephonyManager telManage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier;
        // Despite its name, mnc holds the whole subscriber ID, and its leading digits select the
        // carrier. Without READ_PHONE_STATE it is null.
        String mnc = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED ? telManage.getSubscriberId() : null;
        if (mnc != null) {
            // Matches five-digit prefixes, where 46000 and 46002 give the same name. Any other
            // prefix, or a missing permission, returns null rather than an empty string.
            if (mnc.startsWith("46000") || mnc.startsWith("46002")) {
                // 中国移动
                carrier = "中国移动";
            } else if (mnc.startsWith("46001")) {
                //中国联通
                carrier = "中国联通";
            } else if (mnc.startsWith("46003")) {
                //中国电信
                carrier = "中国电信";
            } else {
                carrier = null;
            }
        } else {
            carrier = null;
        }

        return carrier;
    }
}
