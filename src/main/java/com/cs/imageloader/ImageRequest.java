/*
 * Immutable description of one network load together with its fallback images.
 */
package com.cs.imageloader;

import com.cs.imageloader.util.Md5Util;

public class ImageRequest {

    private final String url;
    private final int placeholderResId;
    private final int errorResId;
    private final String cacheKey;
    private final String requestId;

    public ImageRequest(String url, int placeholderResId, int errorResId) {
        this.url = url;
        this.placeholderResId = placeholderResId;
        this.errorResId = errorResId;
        // Keyed by the URL hash, so every request for the same URL shares the same memory and disk
        // cache entries.
        this.cacheKey = Md5Util.md5(url);
        // The nanoTime suffix makes each request's id unique, even when two requests share a URL
        // and cache key.
        this.requestId = cacheKey + "_" + System.nanoTime();
    }

    public String getUrl() {
        return url;
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getRequestId() {
        return requestId;
    }
}
