/*
 * Decodes a file in two passes. A bounds-only pass reads the size, calculateInSampleSize picks a
 * power-of-two step, and the real pass decodes ARGB_8888 at that step into a BitmapResource whose
 * drawable forms the result. Every failure leaves as an ImageLoadException with ERROR_DECODE.
 */
package com.cs.imageloader.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cs.imageloader.cache.BitmapResource;
import com.cs.imageloader.exception.ImageLoadException;

import java.io.File;

/**
 * 静态图解码器（JPEG/PNG 及未知格式），按目标尺寸采样。
 */
public class StaticImageDecoder implements ImageDecoder {

    @Override
    public ImageDecodeResult decode(File file, int reqWidth, int reqHeight) throws ImageLoadException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are kept.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new ImageLoadException(ImageLoadException.ERROR_DECODE,
                        "Failed to decode image: " + file.getName());
            }
            BitmapResource resource = new BitmapResource(bitmap);
            return new ImageDecodeResult(resource.toDrawable(), resource);
        } catch (ImageLoadException e) {
            throw e;
        } catch (Exception | OutOfMemoryError e) {
            throw new ImageLoadException(ImageLoadException.ERROR_DECODE,
                    "Image decode error: " + e.getMessage(), e);
        }
    }

    /**
     * Largest power of two that keeps both sides at or above the requested size; 1 = no downscale.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // Example: a 4000x3000 image for 1000x750 gives halves of 2000x1500. Step 1 passes, step 2
        // passes (750 >= 750), and step 4 fails (375 < 750), so the result is 4 and the decode is
        // 1000x750. A requested side of zero or less keeps 1.
        while (reqWidth > 0 && reqHeight > 0
                && halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
