/*
 * Builds Bitmaps from app drawables and from base64 text; base64ToBitmap is the path that turns
 * the server's captcha images into Bitmaps.
 */
package com.cs.verificationcode2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

public final class ImageUtil {

    private ImageUtil() {
    }

    public static Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Decodes a base64 PNG/JPEG, with or without a "data:image/...;base64," prefix; null when
     * empty or not an image.
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            // Everything up to the first comma is dropped; with no comma indexOf gives -1, so
            // substring(0) keeps the whole text. Bad base64 throws the caught exception, and bytes
            // that are not an image make decodeByteArray return null.
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
