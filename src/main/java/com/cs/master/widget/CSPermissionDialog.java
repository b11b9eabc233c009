/*
 * Shows a two-button dialog that cannot be cancelled and reports agree or refuse to an
 * IAgreemPermissionCallback as it closes.
 */
package com.cs.master.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.cs.master.utils.CSPermissionUtil;
import com.cs.master.utils.ResourceUtil;

/**
 * Explains the permissions before the system asks for them; the player's answer goes to the
 * callback once, as the dialog closes.
 */
public class CSPermissionDialog extends Dialog implements View.OnClickListener {
    private final CSPermissionUtil.IAgreemPermissionCallback callback;
    /**
     * Tells the agree button apart from the refuse button inside the shared click handler.
     */
    private final int agreeId;

    public CSPermissionDialog(Activity activity, CSPermissionUtil.IAgreemPermissionCallback callback) {
        super(activity, activity.getResources().getIdentifier("PopupDialogStyle", "style", activity.getPackageName()));
        this.callback = callback;
        setContentView(ResourceUtil.getLayoutId(activity, "csgame_popup_dialog"));
        setCancelable(false);
        agreeId = ResourceUtil.getId(activity, "cs_popup_agree");
        findViewById(agreeId).setOnClickListener(this);
        findViewById(ResourceUtil.getId(activity, "cs_popup_refuse")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback runs, so whatever the callback shows next is
        // not covered by this dialog. Any view other than the agree button counts as refusal.
        dismiss();
        callback.isAgreemPermission(v.getId() == agreeId);
    }
}
