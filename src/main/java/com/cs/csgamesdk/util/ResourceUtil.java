/*
 * Looks up resource ids by name in the host app's package. Ids, layouts and drawables go through
 * ConfigUtils; styles, strings and animations use Resources.getIdentifier here.
 */
package com.cs.csgamesdk.util;

import android.content.Context;

/**
 * The platform's resources by name in the host package (0 when not found).
 */
public class ResourceUtil {

    public static int getId(Context context, String resName) {
        return ConfigUtils.getId(context, resName);
    }

    public static int getLayoutId(Context context, String resName) {
        return ConfigUtils.getLayoutId(context, resName);
    }

    public static int getDrawableId(Context context, String resName) {
        return ConfigUtils.getDrawableId(context, resName);
    }

    public static int getStyleId(Context context, String resName) {
        return getIdentifier(context, resName, "style");
    }

    public static int getStringId(Context context, String resName) {
        return getIdentifier(context, resName, "string");
    }

    /**
     * An animation's id (the float views' enter and exit transitions).
     */
    public static int getValuesId(Context context, String resName) {
        return getIdentifier(context, resName, "anim");
    }

    private static int getIdentifier(Context context, String resName, String type) {
        // The lookup searches the context's own package, so library resources merged into the app
        // are found; getIdentifier returns 0 for an unknown name.
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }
}
