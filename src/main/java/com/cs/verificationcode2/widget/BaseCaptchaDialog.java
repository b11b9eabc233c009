/*
 * Shared base for captcha dialogs. It styles a centred, wrap-content window that ignores outside
 * touches and holds the callback that subclasses report to. It also owns at most one blocking
 * progress dialog, which dismiss always tries to close before the captcha dialog itself goes away.
 */
package com.cs.verificationcode2.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.cs.verificationcode2.api.CaptchaCallback;
import com.cs.verificationcode2.utils.ResUtil;

public abstract class BaseCaptchaDialog extends Dialog {

    protected final Context context;
    protected CaptchaCallback callback;
    private ProgressDialog loadingDialog;

    BaseCaptchaDialog(Context context) {
        // The style is looked up by name at runtime through ResUtil, not through a generated R
        // constant.
        super(context, ResUtil.getStyleId(context, "CaptchaDialog"));
        this.context = context;
        getWindow().
                setGravity(Gravity.CENTER);
        getWindow().
                setLayout(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().
                setAttributes(getWindow().getAttributes());
        // Only explicit actions in subclasses, or back, can close the dialog.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns this so creation and callback setup can be chained.
     */
    public BaseCaptchaDialog setCallback(CaptchaCallback callback) {
        this.callback = callback;
        return this;
    }

    protected void showLoading() {
        // A ProgressDialog is only created for an Activity context, and the null check stops a
        // second spinner from stacking on the first.
        if (context instanceof Activity && loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the reference lets the next showLoading create a fresh dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void dismiss() {
        // The spinner is closed first so it cannot outlive the captcha dialog.
        hideLoading();
        super.dismiss();
    }
}
