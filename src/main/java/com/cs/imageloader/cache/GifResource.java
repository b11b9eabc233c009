/*
 * Holds encoded GIF bytes for the memory cache; each toDrawable call builds a new GifDrawable from
 * the same array.
 */
package com.cs.imageloader.cache;

import android.graphics.drawable.Drawable;

import com.cs.imageloader.drawable.GifDrawable;

public class GifResource implements CacheableResource {

    private final byte[] gifData;

    public GifResource(byte[] gifData) {
        this.gifData = gifData;
    }

    public byte[] getGifData() {
        return gifData;
    }

    @Override
    public Drawable toDrawable() {
        return new GifDrawable(gifData);
    }

    @Override
    public int getByteSize() {
        // Counts only the encoded bytes, not the memory used by decoded frames.
        return gifData != null ? gifData.length : 0;
    }

    /**
     * Only a byte array is held, so there is nothing to release.
     */
    @Override
    public void recycle() {
    }
}
