/*
 * Carries one of the five numeric error codes alongside the message and optional cause, so callers
 * can branch on getCode() instead of parsing message text.
 */
package com.cs.imageloader.exception;

/**
 * 图片加载异常
 */
public class ImageLoadException extends Exception {

    /** 错误码：网络错误 */
    public static final int ERROR_NETWORK = 1;
    /** 错误码：HTTP 错误 */
    public static final int ERROR_HTTP = 2;
    /** 错误码：解码错误 */
    public static final int ERROR_DECODE = 3;
    /** 错误码：请求被取消 */
    public static final int ERROR_CANCELLED = 4;
    /** 错误码：缓存错误 */
    public static final int ERROR_CACHE = 5;

    /**
     * Stored exactly as passed; the constructors do not check it against the ERROR_ constants.
     */
    private final int code;

    public ImageLoadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ImageLoadException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
