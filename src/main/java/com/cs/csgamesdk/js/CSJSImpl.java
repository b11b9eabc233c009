/*
 * Lets the cash-desk page talk back to PaymentDialog. The order id it reports is parked in a
 * static PaymentDialog field for the later success report. Its close request dismisses the dialog
 * on the UI thread and tells the game's pay callback the payment failed.
 */
package com.cs.csgamesdk.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.cs.csgamesdk.dialog.PaymentDialog;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.Logger;

/**
 * "CSImpl" of the H5 cash desk (PaymentDialog): the page hands over the order it created, which
 * PaymentDialog reports to the game with a success, and may close the cash desk.
 */
public class CSJSImpl {
    private static final String TAG = "CSJSImpl";
    private final Activity mActivity;
    private final PaymentDialog mDialog;

    public CSJSImpl(Activity activity, PaymentDialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    /**
     * The order the page has created; reported to the game as the pay result's order id.
     */
    @JavascriptInterface
    public void setOrderId(String orderId) {
        Logger.d(TAG, "setOrderId " + orderId);
        // Stored in a static field of PaymentDialog, so it outlives this bridge; null or "" both
        // store "".
        PaymentDialog.h5_sdk_order_id = TextUtils.isEmpty(orderId) ? "" : orderId;
    }

    /**
     * The page's close button: the payment is left unfinished, as with the back key.
     */
    @JavascriptInterface
    public void closeWindow() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second close, or a close after the dialog went away, returns early, so one
                // showing dialog reports onFailure only once.
                if (mDialog == null || !mDialog.isShowing()) {
                    return;
                }
                mDialog.dismiss();
                // A game that passed no callback simply gets no result.
                if (CSGameSDK.payCallback != null) {
                    CSGameSDK.payCallback.onFailure();
                }
            }
        });
    }
}
