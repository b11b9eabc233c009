/*
 * Decides once per process whether the app runs on an emulator. It compares the hardware and build
 * flavor system properties with known values, probes for files that some emulators install, and
 * finally calls VerifyDevice.verify. The result is saved through SharedPreferenceUtil, and later
 * calls in the same process return the saved value without checking again.
 */
package com.cs.master.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class EmulatorDetector {
    private static final String EMULATOR_CHECKED = "emulator_checked";

    /**
     * Process-wide flag that resets only when the process restarts, so each launch runs the checks
     * once and afterwards reads the stored answer.
     */
    private static boolean isChecked = false;

    public static boolean isEmulator(Context context) {
        if (isChecked) {
            // Reads the stored result, defaulting to false when nothing has been saved.
            Boolean emulator=(Boolean) SharedPreferenceUtil.getPreference(context, EMULATOR_CHECKED, false);
            if (emulator) {
                android.util.Log.e("DriverType","当前是模拟器");
            } else {
                android.util.Log.e("DriverType","当前不是模拟器");
            }
            return (Boolean) SharedPreferenceUtil.getPreference(context, EMULATOR_CHECKED, false);
        }
        isChecked = true;
        boolean result = false;
        // Because of short-circuit evaluation, checking stops at the first positive result, so
        // VerifyDevice.verify runs only when the three local checks all return false.
        result = result || checkPlatform();
        result = result || checkFlavor();
        result = result || checkFile();
        result = result || VerifyDevice.verify(context);
        SharedPreferenceUtil.savePreference(context, EMULATOR_CHECKED, result);
        if (result) {
            android.util.Log.e("DriverType","当前是模拟器");
        } else {
            android.util.Log.e("DriverType","当前不是模拟器");
        }
        return result;
    }

    private static boolean checkPlatform() {
        String hardware = getProperty("ro.hardware");
        if (hardware == null) {
            return false;
        }
        // Lowercased so the match ignores case. A missing or empty property has already returned
        // false above.
        hardware = hardware.toLowerCase();
        switch (hardware) {
            case "intel":
            case "android_x86":
            case "vbox86":
            case "vbox":
            case "mumu":
            case "nox":
            case "ttvm":
            case "ttvm_x86":
            case "cancro":
                return true;
        }
        return false;
    }

    private static boolean checkFlavor() {
        String flavor = getProperty("ro.build.flavor");
        if (flavor == null) {
            return false;
        }
        flavor = flavor.toLowerCase();
        switch (flavor) {
            case "vbox":
            case "aosp_shamu-user":
            case "sdk_gphone"://谷歌官方提供的模拟器
            case "aosp-user":
                return true;
        }
        return false;
    }

    private static boolean checkFile() {
        String[] filePath = {"/sys/module/vboxguest",
                "/sys/module/vboxsf",
                "/system/app/com.mumu.launcher/com.mumu.launcher.apk",
                "/system/bin/TianTian.ini",
                "/init.shamu.rc"
        };
        File file = null;
        // One existing path is enough to report an emulator.
        for (String aFilePath : filePath) {
            file = new File(aFilePath);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    private static String getProperty(String property) {
        String propertyValue = null;
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. Any
            // failure is swallowed and treated as a missing property.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            Object value = method.invoke(null, property);
            if (value != null) {
                propertyValue = (String) value;
            }
        } catch (Exception e) {
        }
        // Empty values become null, so callers need only a null check.
        if (!TextUtils.isEmpty(propertyValue)) {
            return propertyValue;
        }
        return null;
    }

    public interface DetectCallback {
        void hasLimited(boolean limited);
    }
}
