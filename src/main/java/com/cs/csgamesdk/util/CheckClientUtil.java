/*
 * Reports whether package com.tencent.mm is installed: getPackageInfo succeeding means yes,
 * NameNotFoundException means no. From Android 11, a package hidden by package-visibility rules
 * also reads as not installed.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckClientUtil {

    /**
     * Whether the WeChat app (com.tencent.mm) is installed.
     */
    public static boolean isWxInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
