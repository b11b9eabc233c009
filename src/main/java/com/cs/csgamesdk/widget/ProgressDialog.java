/*
 * The title may be set before or after the views exist. setProgressDialogTitle stores it in mTitle
 * and writes it to mTvTitle once that is bound, and initViews copies any stored title in.
 */
package com.cs.csgamesdk.widget;

import android.content.Context;
import android.widget.TextView;

import com.cs.csgamesdk.util.annotations.Content;
import com.cs.csgamesdk.util.annotations.ViewField;

/**
 * A loading dialog: a spinner and a line of text.
 */
@Content("cs_dialog_progress")
public class ProgressDialog extends AbsDialog {

    @ViewField("tv_progress_title")
    private TextView mTvTitle;
    private String mTitle;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // A null title keeps the layout's own text.
        if (mTitle != null) {
            mTvTitle.setText(mTitle);
        }
    }

    public void setProgressDialogTitle(String title) {
        mTitle = title;
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }
}
