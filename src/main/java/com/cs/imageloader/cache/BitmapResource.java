/*
 * Wraps a decoded Bitmap for the memory cache, reporting its allocation size and producing
 * drawables on demand.
 */
package com.cs.imageloader.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class BitmapResource implements CacheableResource {

    private final Bitmap bitmap;

    public BitmapResource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Drawable toDrawable() {
        // A missing or recycled bitmap yields null rather than a drawable that would throw when
        // drawn.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(null, bitmap);
        // Bitmaps that report no density (0) fall back to DENSITY_DEFAULT, which is 160 dpi.
        drawable.setTargetDensity(bitmap.getDensity() > 0 ? bitmap.getDensity() : DisplayMetrics.DENSITY_DEFAULT);
        return drawable;
    }

    @Override
    public int getByteSize() {
        // Reporting 0 once the bitmap is recycled makes MemoryCache.put reject the resource.
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        return bitmap.getAllocationByteCount();
    }

    @Override
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
