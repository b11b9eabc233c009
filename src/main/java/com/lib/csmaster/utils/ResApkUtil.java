/*
 * Answers yes/no questions about the running app's own package: whether an asset opens, whether a
 * resource name resolves, and whether the manifest declares a component. The three manifest checks
 * share two helpers. packageInfo asks PackageManager for only the one component list needed, and
 * declares scans that list for an exact class name.
 */
package com.lib.csmaster.utils;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Looks up assets, resources and manifest entries of the host app, for the float icon and the
 * integration report.
 */
public class ResApkUtil {

    /**
     * Null when the asset is missing or not an image.
     */
    public static Bitmap getBitmapFromAssets(Context context, String fileName) {
        // try-with-resources closes the stream on both return paths, and decodeStream itself
        // yields null for data it cannot decode.
        try (InputStream in = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean checkAssetsFileExist(Context context, String fileName) {
        // Existence is judged by whether open succeeds; the stream is closed unread.
        try (InputStream in = context.getAssets().open(fileName)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Whether the app has a resource of this type ("layout", "drawable", "style"...) and name.
     */
    public static boolean hasResource(Context context, String type, String name) {
        // getIdentifier returns 0 when the app's package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName()) != 0;
    }

    public static boolean checkManifestActivity(Context context, String className) {
        PackageInfo info = packageInfo(context, PackageManager.GET_ACTIVITIES);
        return info != null && declares(info.activities, className);
    }

    public static boolean checkManifestProvider(Context context, String className) {
        PackageInfo info = packageInfo(context, PackageManager.GET_PROVIDERS);
        return info != null && declares(info.providers, className);
    }

    public static boolean checkManifestService(Context context, String className) {
        PackageInfo info = packageInfo(context, PackageManager.GET_SERVICES);
        return info != null && declares(info.services, className);
    }

    private static PackageInfo packageInfo(Context context, int flags) {
        try {
            // Only the requested flag's array is filled, so each check asks for exactly the list
            // it scans.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static boolean declares(ComponentInfo[] components, String className) {
        // The array is null when the package declares no component of that kind. Matching is exact
        // against the fully qualified class name.
        if (components != null) {
            for (ComponentInfo c : components) {
                if (className.equals(c.name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
