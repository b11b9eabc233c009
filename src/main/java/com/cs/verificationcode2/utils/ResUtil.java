/*
 * Resolves resource ids from their names at run time, so the captcha widgets find their layouts,
 * views, drawables and strings without compiled R references. Each getter passes its type name to
 * get.
 */
package com.cs.verificationcode2.utils;

import android.content.Context;

/**
 * Looks resources up by name in the host package; 0 when the name is not found.
 */
public final class ResUtil {

    private ResUtil() {
    }

    public static int getId(Context context, String resName) {
        return get(context, resName, "id");
    }

    public static int getLayoutId(Context context, String resName) {
        return get(context, resName, "layout");
    }

    public static int getDrawableId(Context context, String resName) {
        return get(context, resName, "drawable");
    }

    public static int getStyleId(Context context, String resName) {
        return get(context, resName, "style");
    }

    public static int getStringId(Context context, String resName) {
        return get(context, resName, "string");
    }

    private static int get(Context context, String resName, String type) {
        // Only the app's own package is searched; a name that is not found yields 0, which the
        // caller receives unchanged.
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }
}
