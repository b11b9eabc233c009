/*
 * Stores and reads values in one private preferences file. The typed setter or getter is chosen
 * from the runtime class of the value or default. Any other type, such as Double, is stored as its
 * toString text.
 */
package com.cs.master.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置: the master SDK's key/value store, written at once (commit) into the file
 * "cs_preference_file" that the platform's SharedPreferenceUtil uses when it is not on MMKV.
 */
public class SharedPreferenceUtil {
    private static final String FILE_NAME = "cs_preference_file";

    public static void savePreference(Context context, String key, Object value) {
        // null is ignored, so a key cannot be cleared this way and its old value stays.
        if (value == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Doubles and other objects become text, so they must be read back with a String
            // default.
            editor.putString(key, value.toString());
        }
        // commit blocks the calling thread until the write finishes.
        editor.commit();
    }

    /**
     * The default's type picks the getter, so a key is read with the type it was saved with.
     */
    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        }
        // A key saved with another type than the default's makes the typed getter throw
        // ClassCastException; a null default reads as a string with a null fallback.
        return preferences.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
