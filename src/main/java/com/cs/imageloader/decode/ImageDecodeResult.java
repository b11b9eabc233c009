/*
 * Pairs the drawable to show now with the resource that goes into the memory cache; LoadEngine
 * delivers getDrawable and stores getCacheableResource, whose toDrawable rebuilds a drawable on a
 * later cache hit.
 */
package com.cs.imageloader.decode;

import android.graphics.drawable.Drawable;

import com.cs.imageloader.cache.CacheableResource;

/**
 * 解码结果。
 * 同时包含可显示的 Drawable 和可缓存的 CacheableResource。
 */
public class ImageDecodeResult {

    private final Drawable drawable;
    private final CacheableResource cacheableResource;

    public ImageDecodeResult(Drawable drawable, CacheableResource cacheableResource) {
        this.drawable = drawable;
        this.cacheableResource = cacheableResource;
    }

    public Drawable getDrawable() { return drawable; }
    public CacheableResource getCacheableResource() { return cacheableResource; }
}
