/*
 * Rebuilds one reused Path on every draw from the current scroll offset and view size, clips the
 * canvas to it around the normal WebView drawing, then puts the canvas back. setRadius redraws at
 * once with the new radius.
 */
package com.cs.csgamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.webkit.WebView;

/**
 * The pay page's WebView with rounded corners: its drawing is clipped to a rounded rectangle of
 * the set radius (in pixels).
 */
public class CircleWebview extends WebView {
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private int mRadius;

    public CircleWebview(Context context) {
        super(context);
    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // A radius of zero or less skips the path work and draws the view square.
        if (mRadius <= 0) {
            super.draw(canvas);
            return;
        }
        // The canvas is already moved by the scroll, so the visible area starts at the scroll.
        clipRect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, mRadius, mRadius, Path.Direction.CW);
        // Restoring to the saved count keeps the clip from lasting past this draw, so later
        // drawing on the same canvas is not cut.
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
