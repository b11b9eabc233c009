/*
 * Returns true when build properties match known emulator traits.
 */
package com.cs.master.utils;

import android.content.Context;
import android.os.Build;

/**
 * 模拟器特征: build strings of the SDK emulators and Genymotion.
 */
public class VerifyDevice {

    public static boolean verify(Context context) {
        // Any single match is enough, so a real device whose build strings happen to match is also
        // reported as an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT) || Build.PRODUCT.startsWith("sdk_gphone");
    }
}
