/*
 * Draws a red badge through drawBadge, either as this view's own content in onDraw or, once bound,
 * as a Drawable in the target view's overlay. bindTarget moves that Drawable to the new target and
 * keeps its bounds equal to the target's size through a layout listener. setBadgeNumber stores the
 * value and invalidates both the target and this view, so whichever one shows the badge redraws
 * it.
 */
package com.cs.csgamesdk.ui.view.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A small red badge drawn at the top-right corner of a target view: a dot for -1, the number for
 * a positive count ("99+" above 99), nothing for 0. It is drawn in the target's overlay, so it
 * moves with the target and needs no change to the target's parent.
 */
public class QBadgeView extends View {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Turns the dp sizes into pixels: 10dp text, a 4dp dot radius and an 8dp pill radius.
     */
    private final float density;
    private int badgeNumber;
    private View target;
    /**
     * Sized to the whole target. It ignores alpha and colour filters, and it reports TRANSLUCENT
     * because it paints only a corner of its bounds.
     */
    private final Drawable overlayDrawable = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            drawBadge(canvas, b.width(), b.height());
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    public QBadgeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        badgePaint.setColor(Color.parseColor("#E53935"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
    }

    /**
     * Shows the badge on the target view; returns this badge.
     */
    public QBadgeView bindTarget(final View targetView) {
        if (target != null) {
            // The Drawable leaves the previous target's overlay, so a badge is never drawn on two
            // views.
            target.getOverlay().remove(overlayDrawable);
        }
        target = targetView;
        if (target != null) {
            // Before the target's first layout its size is 0, so drawBadge draws nothing until the
            // layout listener supplies real bounds.
            overlayDrawable.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.getOverlay().add(overlayDrawable);
            target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Bounds follow the target's new size, and invalidating the target redraws the
                    // overlay at the new corner.
                    overlayDrawable.setBounds(0, 0, right - left, bottom - top);
                    v.invalidate();
                }
            });
        }
        return this;
    }

    /**
     * -1 shows a dot, 0 hides the badge, a positive number shows the count.
     */
    public QBadgeView setBadgeNumber(int number) {
        badgeNumber = number;
        if (target != null) {
            // The overlay is drawn as part of the target, so the target must be invalidated for a
            // new number to appear there.
            target.invalidate();
        }
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBadge(canvas, getWidth(), getHeight());
    }

    private void drawBadge(Canvas canvas, int width, int height) {
        // A zero number or an unsized area draws nothing.
        if (badgeNumber == 0 || width <= 0 || height <= 0) {
            return;
        }
        if (badgeNumber < 0) {
            float radius = 4 * density;
            // The centre is one radius in from the right and top edges, so the dot sits in the
            // top-right corner.
            canvas.drawCircle(width - radius, radius, radius, badgePaint);
            return;
        }
        String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        float radius = 8 * density;
        float textWidth = textPaint.measureText(text);
        // The half-width is never less than the radius, so short text gives a 16dp circle; wider
        // text adds 4dp padding per side. For example, at density 2 with text measuring 40px:
        // max(16, 20 + 8) = 28, and the pill spans width − 56 to width.
        float halfWidth = Math.max(radius, textWidth / 2 + 4 * density);
        float cx = width - halfWidth;
        canvas.drawRoundRect(cx - halfWidth, 0, width, 2 * radius, radius, radius, badgePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so radius − (ascent + descent) / 2 puts the text's vertical middle
        // at y = radius, the pill's centre line.
        canvas.drawText(text, cx, radius - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
