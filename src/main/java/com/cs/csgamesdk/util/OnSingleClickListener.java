/*
 * Debounces clicks on views. Subclasses implement onSingleClick, and the final onClick, which
 * subclasses cannot override, forwards only the clicks that ClickGuard allows.
 */
package com.cs.csgamesdk.util;

import android.view.View;

/**
 * A click listener that lets one click through per 500 ms (ClickGuard's shared timer), so a double
 * tap acts once.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;

    @Override
    public final void onClick(View v) {
        if (ClickGuard.isClickable(MIN_CLICK_INTERVAL)) {
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
