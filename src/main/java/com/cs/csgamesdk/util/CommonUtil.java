package com.cs.csgamesdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.cs.master.utils.decrypt.DecryptUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CommonUtil {

    /**
     * The value of key from assets/sdk.properties, else from the manifest meta-data, as the type of
     * def (String or Integer); def when neither has it.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValueFromProAndManif(Context context, String key, T def) {
        Object value = null;
        try (InputStream is = context.getAssets().open("sdk.properties")) {
            Properties pro = new Properties();
            pro.load(is);
            value = DecryptUtil.decrypt(key, pro.getProperty(key, "").trim());
        } catch (IOException ignored) {
        }
        if (value == null || TextUtils.isEmpty(value.toString())) {
            try {
                Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                value = meta == null ? null : meta.get(key);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (value == null || TextUtils.isEmpty(value.toString())) {
            return def;
        }
        if (def instanceof Integer) {
            try {
                return (T) Integer.valueOf(value.toString().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return (T) (def instanceof String ? value.toString() : value);
    }
}
