/*
 * Saves a dialog's current look as a PNG in the shared images collection. The decor view is drawn
 * into a bitmap, a MediaStore row is inserted, and the image is streamed into that row. On Android
 * 10 and later the row stays pending until writing finishes, so other apps do not see a partial
 * file.
 */
package com.cs.csgamesdk.util;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.OutputStream;

public class ScreenUtils {

    /**
     * Draws the dialog's window to a PNG and saves it to the photo album (Pictures) through
     * MediaStore.
     */
    public static void screenShot(Context context, Dialog dialog) {
        if (dialog.getWindow() == null) {
            return;
        }
        View view = dialog.getWindow().getDecorView();
        // A view that is not yet laid out has zero size and createBitmap would throw, so the
        // method returns without saving.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            Logger.e("ScreenUtils", "screenShot: the dialog has no size");
            return;
        }
        Bitmap bitmap = null;
        Uri uri = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            ContentValues values = new ContentValues();
            // The millisecond timestamp in the name keeps repeated shots from clashing.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "account_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // RELATIVE_PATH and IS_PENDING exist only from Android Q; older versions save to
                // the collection's default location.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
            }
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                // Clearing IS_PENDING publishes the finished image to other apps.
                resolver.update(uri, values, null, null);
            }
        } catch (Exception e) {
            Logger.e("ScreenUtils", "screenShot failed: " + e);
            if (uri != null) {
                // A failure after the insert deletes the row, so no empty or half-written entry is
                // left behind.
                resolver.delete(uri, null, null);
            }
        } finally {
            if (bitmap != null) {
                // The bitmap is recycled on every path, because a full-window ARGB_8888 copy takes
                // 4 bytes per pixel.
                bitmap.recycle();
            }
        }
    }
}
