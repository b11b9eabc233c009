/*
 * Shows a top banner that cannot be cancelled and spans the full width. Its title and body are
 * split from one explanation string.
 */
package com.cs.master.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cs.master.utils.ResourceUtil;

/**
 * A banner at the top of the screen that says why a permission is asked while the system prompt
 * is up. It takes no focus and no touches outside itself, so the prompt stays usable.
 */
public class CSMasterPermissionKuaiShouDialog extends Dialog {

    /**
     * explain: the first line is the title, the rest the text.
     */
    public CSMasterPermissionKuaiShouDialog(Activity activity, String explain) {
        // The style is looked up by name at runtime. If it is missing, getIdentifier returns 0 and
        // the default dialog theme applies.
        super(activity, activity.getResources().getIdentifier("CSMasterBannerStyle", "style", activity.getPackageName()));
        setContentView(ResourceUtil.getLayoutId(activity, "csmaster_permission_banner"));
        setCancelable(false);
        // For example, "Storage\nNeeded to save progress" gives the title "Storage" and the body
        // "Needed to save progress". With no newline, the whole text is the title and the body is
        // empty.
        int lineEnd = explain.indexOf('\n');
        ((TextView) findViewById(ResourceUtil.getId(activity, "cs_banner_title"))).setText(lineEnd < 0 ? explain : explain.substring(0, lineEnd));
        ((TextView) findViewById(ResourceUtil.getId(activity, "cs_banner_content"))).setText(lineEnd < 0 ? "" : explain.substring(lineEnd + 1));
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // NOT_FOCUSABLE leaves key input with the window below. NOT_TOUCH_MODAL lets touches
        // outside the banner pass through to it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    /**
     * Only calls dismiss().
     */
    public void dimiss() {
        dismiss();
    }
}
