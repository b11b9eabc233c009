/*
 * Sizes a dialog's window from a design size in dp, shrinking it uniformly so it never passes 90%
 * of the screen in either direction.
 */
package com.cs.csgamesdk.util;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class DialogAdjust {

    /**
     * Sizes the dialog's window to a design box of designWidth x designHeight dp, scaled down with
     * its proportions kept where it does not fit in 90% of the screen.
     */
    public static void adjust(Dialog dialog, int designWidth, int designHeight) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
        float width = designWidth * dm.density;
        float height = designHeight * dm.density;
        // The outer min with 1 means the window is never enlarged. Example: a 400x300 dp box at
        // density 2 is 800x600 px. On a 720x1280 screen the width ratio 648/800=0.81 wins, so the
        // window becomes 648x486.
        float scale = Math.min(1f, Math.min(dm.widthPixels * 0.9f / width, dm.heightPixels * 0.9f / height));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Math.round(width * scale);
        lp.height = Math.round(height * scale);
        window.setAttributes(lp);
    }
}
