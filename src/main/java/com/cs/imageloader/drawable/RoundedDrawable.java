/*
 * Wraps another drawable and clips its drawing to a rounded rectangle matching the bounds, leaving
 * the wrapped drawable unmodified. The constructor routes the wrapped drawable's invalidate and
 * schedule requests through this wrapper, so an animated inner drawable such as GifDrawable keeps
 * redrawing while only the wrapper is attached to a view. onBoundsChange must run before draw,
 * since it is the only place the clip path is built.
 */
package com.cs.imageloader.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 圆角 Drawable 包装器。
 *
 * <p>注意：此实现不修改原始 Drawable，通过 clipPath 在绘制时裁剪实现圆角。</p>
 */
public class RoundedDrawable extends Drawable {

    private final Drawable wrapped;
    private final float radius;
    private final Path clipPath = new Path();
    private final RectF rectF = new RectF();
    /** Held here because a drawable keeps its callback only weakly. */
    private final Callback wrappedCallback;

    public RoundedDrawable(Drawable wrapped, float radius) {
        this.wrapped = wrapped;
        this.radius = radius;
        // Replaces any callback the wrapped drawable already had; each request is re-issued on
        // this drawable, which reaches the host through its own callback.
        wrapped.setCallback(wrappedCallback = new Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                RoundedDrawable.this.invalidateSelf();
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                RoundedDrawable.this.scheduleSelf(what, when);
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                RoundedDrawable.this.unscheduleSelf(what);
            }
        });
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The inner drawable gets the same bounds, so it fills exactly the clipped area.
        wrapped.setBounds(bounds);
        clipPath.reset();
        rectF.set(bounds);
        clipPath.addRoundRect(rectF, radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // A zero or negative radius draws without clipping.
        if (radius <= 0) {
            wrapped.draw(canvas);
            return;
        }
        canvas.save();
        canvas.clipPath(clipPath);
        wrapped.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter go straight to the wrapped drawable, since this wrapper paints
        // nothing itself.
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * 获取被包装的原始 Drawable。
     */
    public Drawable getWrappedDrawable() {
        return wrapped;
    }
}
