package com.cs.imageloader.decode;

import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.cs.imageloader.cache.DiskCache;
import com.cs.imageloader.cache.GifResource;
import com.cs.imageloader.drawable.GifDrawable;
import com.cs.imageloader.exception.ImageLoadException;

import java.io.File;

/**
 * GIF 解码器。
 * <ul>
 *   <li>API 28+：优先使用 ImageDecoder + AnimatedImageDrawable</li>
 *   <li>API 28 以下或 ImageDecoder 失败：GifDrawable（Movie 渲染）</li>
 * </ul>
 */
public class GifImageDecoder implements ImageDecoder {

    @Override
    public ImageDecodeResult decode(File file, int reqWidth, int reqHeight) throws ImageLoadException {
        try {
            // The bytes are read once, up front, so either branch can wrap the same data in a
            // GifResource for the memory cache. A read failure lands in the generic catch below as
            // code 3.
            byte[] data = DiskCache.readFileBytes(file);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    // API 28+ 使用 ImageDecoder 支持动画 GIF
                    // From the bytes already read: a file source gets no decoder on some hosts
                    // (Robolectric's default graphics mode), which left every GIF undecoded.
                    android.graphics.ImageDecoder.Source source = android.graphics.ImageDecoder.createSource(java.nio.ByteBuffer.wrap(data));
                    Drawable drawable = android.graphics.ImageDecoder.decodeDrawable(source);

                    // Only an animated result is set to loop forever. Any other drawable is
                    // returned unchanged.
                    if (drawable instanceof AnimatedImageDrawable) {
                        ((AnimatedImageDrawable) drawable).setRepeatCount(
                                AnimatedImageDrawable.REPEAT_INFINITE);
                    }

                    GifResource resource = new GifResource(data);
                    return new ImageDecodeResult(drawable, resource);
                } catch (Exception e) {
                    // ImageDecoder 失败，回退到 Movie 方式
                }
            }

            // API 28 以下或 ImageDecoder 失败：使用 GifDrawable
            GifDrawable gifDrawable = new GifDrawable(data);
            // When Movie cannot parse the data, GifDrawable reports a 0×0 size, so a non-positive
            // size is the only failure signal here.
            if (gifDrawable.getIntrinsicWidth() <= 0 || gifDrawable.getIntrinsicHeight() <= 0) {
                throw new ImageLoadException(ImageLoadException.ERROR_DECODE,
                        "Failed to decode GIF: " + file.getName());
            }

            GifResource resource = new GifResource(data);
            return new ImageDecodeResult(gifDrawable, resource);

        } catch (ImageLoadException e) {
            // Rethrown as is, so the code and message set above are not wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new ImageLoadException(ImageLoadException.ERROR_DECODE,
                    "GIF decode error: " + e.getMessage(), e);
        }
    }
}
