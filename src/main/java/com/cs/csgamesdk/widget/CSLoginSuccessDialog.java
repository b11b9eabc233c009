/*
 * Welcome dialog that greets the user by name. The layout and the name view are bound through the
 * annotations DialogKnife reads, and initViews fills in the text.
 */
package com.cs.csgamesdk.widget;

import android.content.Context;
import android.widget.TextView;

import com.cs.csgamesdk.util.annotations.Content;
import com.cs.csgamesdk.util.annotations.ViewField;

/**
 * The welcome shown after a login. It stays until its opener dismisses it.
 */
@Content("cs_dialog_login_success")
public class CSLoginSuccessDialog extends AbsDialog {

    @ViewField("tv_login_success_name")
    private TextView mTvName;
    private final String mUserName;

    public CSLoginSuccessDialog(Context context, String userName) {
        super(context);
        mUserName = userName;
    }

    @Override
    protected void initViews() {
        // A null user name appears as the text "null", because of string concatenation.
        mTvName.setText("欢迎回来，" + mUserName);
    }
}
