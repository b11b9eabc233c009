/*
 * Login method picker. initViews hides the one-key button unless it is allowed. Each button
 * dismisses this dialog and passes the stored callback to the chosen login screen, so the game
 * gets its result from that screen. The layout and views are bound through the annotations
 * DialogKnife reads.
 */
package com.cs.csgamesdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.cs.csgamesdk.http.response.LoginResponse;
import com.cs.csgamesdk.sdk.CSCallback;
import com.cs.csgamesdk.util.OnekeyLoginSDKUtil;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.util.annotations.Click;
import com.cs.csgamesdk.util.annotations.Content;
import com.cs.csgamesdk.util.annotations.ViewField;

/**
 * Offers the ways to log in: account, phone, and one-key login where it is available. The chosen
 * screen takes over the game's login callback.
 */
@Content("cs_dialog_choose_login")
public class ChooseLoginDialog extends AbsDialog {

    @ViewField("btn_choose_onekey")
    private Button mBtnOneKey;
    private CSCallback<LoginResponse> mCallback;

    public ChooseLoginDialog(Context context) {
        super(context, 0.8240741f);
    }

    /**
     * Needs to be called before any button is tapped; otherwise null is passed on to the next
     * screen.
     */
    public void setCallback(CSCallback<LoginResponse> callback) {
        mCallback = callback;
    }

    @Override
    protected void initViews() {
        // One-key login shows only when OnekeyLoginSDKUtil.OPEN is true and the saved cs_has_sim
        // preference is true. An absent preference defaults to false, which hides the button.
        if (!OnekeyLoginSDKUtil.OPEN || !(boolean) SharedPreferenceUtil.getPreference(getContext(), "cs_has_sim", false)) {
            mBtnOneKey.setVisibility(View.GONE);
        }
    }

    @Click("btn_choose_account")
    private void accountClick(View v) {
        // This dialog closes before the next screen opens, so only one login dialog is visible at
        // a time.
        dismiss();
        LoginDialog dialog = new LoginDialog(getContext());
        dialog.setCallback(mCallback);
        dialog.show();
    }

    @Click("btn_choose_mobile")
    private void mobileClick(View v) {
        dismiss();
        LoginOfMobileDialog dialog = new LoginOfMobileDialog(getContext());
        dialog.setCallback(mCallback);
        dialog.show();
    }

    @Click("btn_choose_onekey")
    private void oneKeyClick(View v) {
        dismiss();
        OnekeyLoginSDKUtil.openLoginActivity(getContext(), mCallback);
    }
}
