/*
 * Identifies JPEG, PNG, GIF and WebP content, either from the first bytes of a file or from a
 * URL's extension. Both paths return the same int constants, with TYPE_UNKNOWN for anything
 * unrecognised. The file path reads at most 12 header bytes and hands them to the byte-array
 * check. Missing files, short headers and I/O errors all yield unknown rather than an exception.
 */
package com.cs.imageloader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 魔数识别工具 通过文件头前 12 字节判真实格式(JPEG/PNG/GIF/WebP)
 */
public final class MimeTypeUtil {

    /** 未知 */
    public static final int TYPE_UNKNOWN = 0;
    /** JPEG */
    public static final int TYPE_JPEG = 1;
    /** PNG */
    public static final int TYPE_PNG = 2;
    /** GIF */
    public static final int TYPE_GIF = 3;
    /** WebP */
    public static final int TYPE_WEBP = 4;

    private MimeTypeUtil() {
    }

    /**
     * 通过魔数识别文件类型
     *
     * @param file 文件
     * @return 类型常量
     */
    public static int detectType(File file) {
        if (file == null || !file.exists()) {
            return TYPE_UNKNOWN;
        }

        try (InputStream is = new FileInputStream(file)) {
            byte[] header = new byte[12];
            // A single read call may return fewer than 12 bytes. That still allows JPEG, PNG and
            // GIF to match, but WebP is then reported as unknown.
            int read = is.read(header);
            // This also covers an empty file, where read returns -1.
            if (read < 4) {
                return TYPE_UNKNOWN;
            }
            return detectType(header, read);
        } catch (IOException e) {
            return TYPE_UNKNOWN;
        }
    }

    /**
     * Here length is the count of valid bytes in header. The checks run in the order JPEG, PNG,
     * GIF, WebP, and the first match wins.
     */
    public static int detectType(byte[] header, int length) {
        if (length < 4) {
            return TYPE_UNKNOWN;
        }

        // JPEG: FF D8 FF
        if ((header[0] & 0xFF) == 0xFF && (header[1] & 0xFF) == 0xD8
                && (header[2] & 0xFF) == 0xFF) {
            return TYPE_JPEG;
        }

        // PNG: 89 50 4E 47
        if ((header[0] & 0xFF) == 0x89 && header[1] == 0x50
                && header[2] == 0x4E && header[3] == 0x47) {
            return TYPE_PNG;
        }

        // GIF: 47 49 46 38
        if (header[0] == 0x47 && header[1] == 0x49
                && header[2] == 0x46 && header[3] == 0x38) {
            return TYPE_GIF;
        }

        // WebP: RIFF(52 49 46 46) ... WEBP(57 45 42 50) at offset 8
        if (length >= 12
                && header[0] == 0x52 && header[1] == 0x49
                && header[2] == 0x46 && header[3] == 0x46
                && header[8] == 0x57 && header[9] == 0x45
                && header[10] == 0x42 && header[11] == 0x50) {
            return TYPE_WEBP;
        }

        return TYPE_UNKNOWN;
    }

    /**
     * 从 URL 推断类型 通过后缀判断
     *
     * @param url URL
     * @return 类型常量
     */
    public static int detectTypeFromUrl(String url) {
        if (url == null || url.isEmpty()) {
            return TYPE_UNKNOWN;
        }
        // Lowercasing first lets ".PNG" or ".Jpg" match.
        String lower = url.toLowerCase();
        // 去除查询参数
        int queryIndex = lower.indexOf('?');
        // Everything from the first '?' is dropped, so "a/b.GIF?x=1" becomes "a/b.gif" and yields
        // TYPE_GIF. A '?' at index 0 is not stripped.
        if (queryIndex > 0) {
            lower = lower.substring(0, queryIndex);
        }
        if (lower.endsWith(".gif")) return TYPE_GIF;
        if (lower.endsWith(".webp")) return TYPE_WEBP;
        if (lower.endsWith(".png")) return TYPE_PNG;
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return TYPE_JPEG;
        return TYPE_UNKNOWN;
    }
}
