/*
 * Fixes the start-up order shared by this library's screens. onCreate applies any requested
 * orientation first, then runs the subclass hooks, so views exist before listeners attach and
 * before operate uses them.
 */
package com.lib.csmaster.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Runs the subclass steps in order: onCreateByBase, initViews, setMyListener, operate. The
 * "isLandscape" extra, when present, fixes the orientation of the launching screen.
 */
public abstract class CSMasterBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is checked first, so a missing flag leaves the orientation alone instead of
        // forcing portrait through the false default.
        if (getIntent().hasExtra("isLandscape")) {
            setRequestedOrientation(getIntent().getBooleanExtra("isLandscape", false)
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        onCreateByBase(savedInstanceState);
        initViews();
        setMyListener();
        operate();
    }

    abstract void initViews();

    abstract void onCreateByBase(Bundle savedInstanceState);

    abstract void operate();

    abstract void setMyListener();
}
