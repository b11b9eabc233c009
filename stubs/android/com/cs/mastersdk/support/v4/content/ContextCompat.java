/*
 * Stand-in for the repackaged Android Support Library class
 * android.support.v4.content.ContextCompat (com.android.support:support-compat), shipped by the vendor
 * under com.cs.mastersdk.support.v4: the member the code calls, over the framework call.
 */
package com.cs.mastersdk.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
