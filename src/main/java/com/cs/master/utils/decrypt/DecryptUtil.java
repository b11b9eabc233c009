/*
 * Hands stored configuration values back unchanged and turns null into "". The two-argument form
 * ignores its key and delegates to the one-argument form.
 */
package com.cs.master.utils.decrypt;

/**
 * sdk.properties values: no decoder here (the project's sdk.properties holds plain values), so each
 * value is handed on as stored; absent ones as "".
 */
public class DecryptUtil {

    public static String decrypt(String key, String value) {
        return decrypt(value);
    }

    public static String decrypt(String value) {
        return value == null ? "" : value;
    }
}
