/*
 * Shows and hides a progress dialog. showProgress may return null and dismiss accepts null, so
 * callers can pass the result straight back.
 */
package com.cs.master.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 加载框: the user may close it (Back), which calls the listener so the caller cancels its request.
 */
public class DialogUtil {

    /**
     * Returns null where no window can be shown (a non-Activity or finishing context).
     */
    public static ProgressDialog showProgress(Context context, String message, DialogInterface.OnDismissListener listener) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Touching outside does not close the dialog, but Back still does, since cancelable is
        // left at its default.
        dialog.setCanceledOnTouchOutside(false);
        // The listener runs on every dismiss, including DialogUtil.dismiss, not only when the user
        // backs out.
        dialog.setOnDismissListener(listener);
        dialog.show();
        return dialog;
    }

    public static void dismiss(ProgressDialog dialog) {
        // Dialogs that are null or already closed are skipped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
