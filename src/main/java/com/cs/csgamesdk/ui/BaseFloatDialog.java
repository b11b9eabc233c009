/*
 * Fixes BaseDialog's second constructor argument at 0.8240741f, so every subclass gets that same
 * value and only has to supply the BaseDialog steps.
 */
package com.cs.csgamesdk.ui;

import android.content.Context;

import com.cs.csgamesdk.widget.BaseDialog;

/**
 * A dialog opened from the user centre, sized like the login dialogs; built in the four steps of
 * BaseDialog.
 */
public abstract class BaseFloatDialog extends BaseDialog {

    public BaseFloatDialog(Context context) {
        super(context, 0.8240741f);
    }
}
