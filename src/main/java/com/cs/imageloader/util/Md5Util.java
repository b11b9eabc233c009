/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters. Null or empty input returns without hashing.
 */
package com.cs.imageloader.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类 使用 Java 原生 MessageDigest。
 */
public final class Md5Util {

    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    private Md5Util() {
    }

    /**
     * 对输入字符串求 MD5
     *
     * @param input 输入字符串
     * @return 32 位小写 hex 字符串
     */
    public static String md5(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes(Charset.forName("UTF-8")));
            return bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            // MD5 不可用时降级为 hashCode
            return String.valueOf(input.hashCode());
        }
    }

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes sign extension. A byte of -1 becomes v = 255 and renders as "ff";
            // without the mask, v >>> 4 would give an index far outside the table.
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_CHARS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }
}
