/*
 * Converts between dp and pixels with the screen's density; dip2px rounds to the nearest pixel,
 * px2dip keeps the fraction.
 */
package com.cs.verificationcode2.utils;

import android.content.Context;

/**
 * dp/px conversion with the display density.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Not rounded, so a drag of 120.5 dp stays 120.5.
     */
    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
