/*
 * Stand-in for the repackaged Android Support Library class
 * android.support.v4.app.ActivityCompat (com.android.support:support-compat), shipped by the vendor
 * under com.cs.mastersdk.support.v4: the members the code calls, over the framework calls.
 */
package com.cs.mastersdk.support.v4.app;

import android.app.Activity;

import com.cs.mastersdk.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
