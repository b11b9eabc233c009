/*
 * Holds one static helper that returns the app name by delegating to ConfigUtil.getAppName.
 */
package com.cs.master.widget.agreementView;

import android.content.Context;

import com.cs.master.utils.ConfigUtil;

public class CommonUtil {

    /**
     * The app's label, "" when it cannot be read.
     */
    public static String getAppName(Context context) {
        return ConfigUtil.getAppName(context);
    }
}
