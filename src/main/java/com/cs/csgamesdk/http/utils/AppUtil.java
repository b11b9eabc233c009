/*
 * Reads values from this application's manifest meta-data and turns every lookup failure into a
 * fixed default.
 */
package com.cs.csgamesdk.http.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppUtil {

    /**
     * The manifest meta-data value of key as an int; 0 when absent or not a number.
     */
    public static int getMetaValueInt(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An application without meta-data has a null Bundle, which is handled like a missing
            // key.
            Object value = meta == null ? null : meta.get(key);
            // An Integer is returned directly; anything else is parsed from its text. A missing
            // key gives the text "null", which throws and yields 0. Likewise "abc" or "1.5" yield
            // 0, while " 12 " trims to 12.
            return value instanceof Integer ? (Integer) value : Integer.parseInt(String.valueOf(value).trim());
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The manifest meta-data value of key as text; "" when absent.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(key);
            // Any stored type is turned into text, e.g. an Integer 5 gives "5".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
