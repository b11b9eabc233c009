/*
 * Decodes a WebP file, first as a single bitmap through BitmapFactory sampled toward the requested
 * size, and on API 28 and above falls back to ImageDecoder when BitmapFactory returns null,
 * keeping any animation and looping it forever. Both routes reuse
 * StaticImageDecoder.calculateInSampleSize, the second by feeding it a synthetic options object
 * from createOptionsFromSize. The static route caches a BitmapResource, the animated route caches
 * raw bytes in a GifResource that decodes them again on demand, and every failure ends as an
 * ImageLoadException with ERROR_DECODE.
 */
package com.cs.imageloader.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.cs.imageloader.cache.BitmapResource;
import com.cs.imageloader.cache.DiskCache;
import com.cs.imageloader.cache.GifResource;
import com.cs.imageloader.exception.ImageLoadException;

import java.io.File;

/**
 * WebP 解码器。
 * <ul>
 *   <li>先用 BitmapFactory 解码（静态）</li>
 *   <li>失败时在 API 28+ 使用 ImageDecoder（支持动画 WebP）</li>
 * </ul>
 */
public class WebpImageDecoder implements ImageDecoder {

    @Override
    public ImageDecodeResult decode(File file, final int reqWidth, final int reqHeight) throws ImageLoadException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // Sampling only runs when both requested sides are positive; otherwise the bitmap is
            // decoded at full size. The bounds-only pass fills outWidth and outHeight without
            // allocating pixels, and inJustDecodeBounds must be reset afterwards or the real
            // decode would return no bitmap.
            if (reqWidth > 0 && reqHeight > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                options.inSampleSize = StaticImageDecoder.calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
            }

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            // BitmapFactory reports an undecodable file with a null bitmap rather than an
            // exception, so this check is what routes the file to the ImageDecoder path.
            if (bitmap != null) {
                BitmapResource resource = new BitmapResource(bitmap);
                return new ImageDecodeResult(resource.toDrawable(), resource);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                android.graphics.ImageDecoder.Source source = android.graphics.ImageDecoder.createSource(file);
                Drawable drawable = android.graphics.ImageDecoder.decodeDrawable(source,
                        new android.graphics.ImageDecoder.OnHeaderDecodedListener() {
                            @Override
                            public void onHeaderDecoded(android.graphics.ImageDecoder decoder,
                                                        android.graphics.ImageDecoder.ImageInfo info,
                                                        android.graphics.ImageDecoder.Source src) {
                                // Runs after the header is read and before pixels are decoded, so
                                // the sample size set here shapes the allocation; a factor of 1 is
                                // left unset, keeping the decoder's default.
                                if (reqWidth > 0 && reqHeight > 0) {
                                    int w = info.getSize().getWidth();
                                    int h = info.getSize().getHeight();
                                    int sampleSize = StaticImageDecoder.calculateInSampleSize(
                                            createOptionsFromSize(w, h), reqWidth, reqHeight);
                                    if (sampleSize > 1) {
                                        decoder.setTargetSampleSize(sampleSize);
                                    }
                                }
                            }
                        });

                if (drawable instanceof AnimatedImageDrawable) {
                    ((AnimatedImageDrawable) drawable).setRepeatCount(
                            AnimatedImageDrawable.REPEAT_INFINITE);
                }

                // The animated path re-reads the file and keeps the raw bytes in a GifResource, as
                // the GIF decoder does. Movie cannot parse WebP, so a cache hit rebuilds them
                // through ImageDecoder; a null drawable sends the load back to the disk cache.
                byte[] data = DiskCache.readFileBytes(file);
                GifResource resource = new GifResource(data) {
                    @Override
                    public Drawable toDrawable() {
                        try {
                            Drawable cached = android.graphics.ImageDecoder.decodeDrawable(
                                    android.graphics.ImageDecoder.createSource(java.nio.ByteBuffer.wrap(data)));
                            if (cached instanceof AnimatedImageDrawable) {
                                ((AnimatedImageDrawable) cached).setRepeatCount(
                                        AnimatedImageDrawable.REPEAT_INFINITE);
                            }
                            return cached;
                        } catch (java.io.IOException e) {
                            return null;
                        }
                    }
                };
                return new ImageDecodeResult(drawable, resource);
            }

            // Reached only below API 28 when BitmapFactory could not decode the file.
            throw new ImageLoadException(ImageLoadException.ERROR_DECODE,
                    "Failed to decode WebP: " + file.getName());

        } catch (ImageLoadException e) {
            // Typed failures pass through unchanged so their error code is kept; anything else,
            // such as an IOException from ImageDecoder or from reading the bytes, is wrapped below
            // as ERROR_DECODE.
            throw e;
        } catch (Exception e) {
            throw new ImageLoadException(ImageLoadException.ERROR_DECODE,
                    "WebP decode error: " + e.getMessage(), e);
        }
    }

    /**
     * Builds options that look like the result of a bounds-only pass, so the shared sample-size
     * calculation can work on the width and height ImageDecoder reports.
     */
    private static BitmapFactory.Options createOptionsFromSize(int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.outWidth = width;
        opts.outHeight = height;
        return opts;
    }
}
