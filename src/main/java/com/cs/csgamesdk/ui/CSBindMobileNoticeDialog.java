/*
 * A prompt shown after login that either opens CSBindMobileDialog or just closes, then reports
 * once through the given OnWindowCloseListener. Both click paths end in notifyClose. The bind path
 * defers that call to the bind dialog's dismiss, so the listener hears nothing until that dialog
 * is gone.
 */
package com.cs.csgamesdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.cs.csgamesdk.util.annotations.Click;
import com.cs.csgamesdk.util.annotations.Content;
import com.cs.csgamesdk.widget.AbsDialog;
import com.cs.csgamesdk.widget.LoginDialog;

/**
 * After login: asks the player to bind a phone. "Bind now" opens CSBindMobileDialog, "later"
 * skips. The listener hears onWindowClose once, when the prompt (or the bind dialog it opened)
 * has closed, so the login chain goes on to the real-name step.
 */
@Content("cs_dialog_bind_mobile_notice")
public class CSBindMobileNoticeDialog extends AbsDialog {

    private final Context mContext;
    private final LoginDialog.OnWindowCloseListener mListener;
    /**
     * Set by the first notifyClose, so the listener is never called twice for one prompt.
     */
    private boolean closeNotified = false;

    public CSBindMobileNoticeDialog(Context context, LoginDialog.OnWindowCloseListener listener) {
        super(context, 0.6f);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void initViews() {
    }

    @Click("btn_bind_notice_bind")
    private void bindNow(View v) {
        // The prompt is dismissed before the bind dialog opens, so only one of them is on screen.
        dismiss();
        CSBindMobileDialog bindDialog = new CSBindMobileDialog(mContext, "from_bind_notice");
        // Any dismissal of the bind dialog, whether bound or cancelled, continues the login chain.
        bindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyClose();
            }
        });
        bindDialog.show();
    }

    /**
     * The skip button and the close icon share this path: nothing is bound and the chain goes on
     * at once.
     */
    @Click({"btn_bind_notice_skip", "iv_bind_notice_close"})
    private void skip(View v) {
        dismiss();
        notifyClose();
    }

    private void notifyClose() {
        if (closeNotified) {
            return;
        }
        closeNotified = true;
        // A null listener is allowed; the flag is still set.
        if (mListener != null) {
            mListener.onWindowClose();
        }
    }
}
