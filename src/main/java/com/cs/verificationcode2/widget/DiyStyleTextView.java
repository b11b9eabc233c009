/*
 * A plain TextView subclass with only the attribute-set constructor, the one layout inflation
 * uses.
 */
package com.cs.verificationcode2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The result line of the slider (drag_tv_tips in drag_view).
 */
public class DiyStyleTextView extends TextView {

    public DiyStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
