/*
 * A static helper that encrypts one request field. An empty key returns the input unchanged, a
 * valid key returns Base64 ciphertext, and a failure is logged and returns null.
 */
package com.cs.verificationcode2.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the key's UTF-8 bytes, Base64 without line breaks. With no key the
 * text is sent as it is.
 */
public final class AESUtil {

    private AESUtil() {
    }

    /**
     * Null when the key is not a valid AES key, so the field is left out and the server refuses
     * the check.
     */
    public static String encode(String plainText, String key) {
        if (TextUtils.isEmpty(key)) {
            return plainText;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes must number 16, 24 or 32. Any other length makes init throw,
            // so the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // ECB uses no IV, so the same text and key always give the same output. For example,
            // 10 bytes of text pad to one 16-byte block, which is 24 Base64 characters.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // A null plainText also ends up here, because getBytes throws inside the try.
            Log.e("AESUtil", "encode failed", e);
            return null;
        }
    }
}
