/*
 * Plays a GIF through the deprecated Movie API, drawing the frame for the current time scaled to
 * the bounds. draw, run and start form a loop: while running, draw schedules this drawable as a
 * Runnable about 16 ms ahead, run invalidates, and the invalidation leads to the next draw.
 * startTime is shared by start and draw, so start makes the next draw restart playback.
 */
package com.cs.imageloader.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * GIF Drawable，基于 Movie API 渲染 GIF。
 * 用于无法使用 AnimatedImageDrawable 的情况。
 */
@SuppressWarnings("deprecation")
public class GifDrawable extends Drawable implements Animatable, Runnable {

    private final Movie movie;
    private final Paint paint;
    private final int intrinsicWidth;
    private final int intrinsicHeight;

    private boolean running;
    private long startTime;

    public GifDrawable(byte[] gifData) {
        this.movie = Movie.decodeByteArray(gifData, 0, gifData.length);
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Movie.decodeByteArray returns null for data it cannot parse; the zero size recorded then
        // is what GifImageDecoder checks to reject the file.
        if (movie != null) {
            this.intrinsicWidth = movie.width();
            this.intrinsicHeight = movie.height();
        } else {
            this.intrinsicWidth = 0;
            this.intrinsicHeight = 0;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (movie == null || intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            return;
        }

        Rect bounds = getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) return;

        long now = SystemClock.uptimeMillis();
        // Zero marks an unstarted clock, so the first draw after construction or start() takes its
        // own time as frame zero.
        if (startTime == 0) {
            startTime = now;
        }

        int duration = movie.duration();
        if (duration <= 0) {
            // 某些 GIF 的 duration 为 0，设置一个默认循环
            duration = 1000;
        }

        // Playback loops over the duration: 2500 ms after the start with a 1000 ms duration shows
        // frame time 500.
        int relativeTime = (int) ((now - startTime) % duration);
        movie.setTime(relativeTime);

        // 缩放到 bounds 大小
        float scaleX = (float) bounds.width() / intrinsicWidth;
        float scaleY = (float) bounds.height() / intrinsicHeight;

        // Width and height scale separately, so the aspect ratio follows the bounds: 100x50
        // intrinsic in 200x200 bounds gives 2 by 4. save and restore keep the transform off later
        // drawing on the shared canvas.
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(scaleX, scaleY);
        movie.draw(canvas, 0, 0, paint);
        canvas.restore();

        // Only a running drawable reschedules, so after stop the last frame stays until something
        // else invalidates it.
        if (running) {
            // 约 60fps 重绘
            scheduleSelf(this, now + 16);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = 0;  // 重置计时
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        invalidateSelf();
    }
}
