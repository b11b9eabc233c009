/*
 * Base for dialogs that build their views by hand. The initViews hook from AbsDialog runs the four
 * abstract steps, and the string helpers resolve layout and id names through ResourceUtil.
 */
package com.cs.csgamesdk.widget;

import android.content.Context;
import android.view.View;

import com.cs.csgamesdk.util.ResourceUtil;

/**
 * A dialog that builds itself in four steps: loadLayout, findViewById, processLogic, setListener
 * (in that order), with its layout and views named as resources. Clicks handed to the dialog itself
 * go to onClick, which does nothing unless overridden.
 */
public abstract class BaseDialog extends AbsDialog implements View.OnClickListener {

    public BaseDialog(Context context, float scale) {
        super(context, scale);
    }

    public BaseDialog(Context context, boolean matchParent, float scale) {
        super(context, scale);
        setMatchParent(matchParent);
    }

    @Override
    protected void initViews() {
        // The order matters: views exist only after the layout is loaded, and the logic and
        // listener steps use the views found before them.
        loadLayout();
        findViewById();
        processLogic();
        setListener();
    }

    protected abstract void loadLayout();

    protected abstract void findViewById();

    protected abstract void processLogic();

    protected abstract void setListener();

    protected void setContentView(String layoutName) {
        setContentView(ResourceUtil.getLayoutId(getContext(), layoutName));
    }

    protected View findViewById(String idName) {
        return findViewById(ResourceUtil.getId(getContext(), idName));
    }

    /**
     * Subclasses that register the dialog itself as a click listener override this to tell the
     * views apart.
     */
    @Override
    public void onClick(View v) {
    }
}
