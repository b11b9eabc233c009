/*
 * Holds one process-wide manager for the shared FloatView. Removal goes through
 * FloatView.getInstance with whatever context the caller passes.
 */
package com.cs.master.widget;

import android.content.Context;

import com.lib.csmaster.utils.FloatView;

/**
 * Owner of the master float icon (FloatView) for the SDK's lifecycle.
 */
public class CSFloatViewManager {
    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final CSFloatViewManager instance = new CSFloatViewManager();

    public static CSFloatViewManager getInstance() {
        return instance;
    }

    /**
     * Takes the float icon out of the window, so it does not outlive the activity it was added
     * with; a later createFloatView adds a new one.
     */
    public void destroyFloatView(Context context) {
        FloatView.getInstance(context).removeFloat();
    }
}
