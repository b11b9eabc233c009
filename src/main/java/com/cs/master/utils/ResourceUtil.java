/*
 * Finds resource ids by name at run time with getIdentifier; an unknown name yields 0, which
 * callers must check.
 */
package com.cs.master.utils;

import android.content.Context;

/**
 * 资源id, looked up by name in the app package.
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
