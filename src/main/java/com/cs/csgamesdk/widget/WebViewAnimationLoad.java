/*
 * showCustomLoading makes one ImageView child on first use. While loadingShown is false it centres
 * the image and starts an endless, even 0–360° spin around the image's own middle.
 * hideCustomLoading stops the spin and hides the image, keeping the view for reuse. loadingShown
 * makes repeated shows harmless and tells onSizeChanged to re-centre the image when the view is
 * resized.
 */
package com.cs.csgamesdk.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.cs.csgamesdk.util.ResourceUtil;

/**
 * The float centre's WebView with its own loading sign: the cs_v3_loading image turning once every
 * 2 s in the middle of the view while a page loads (the same sign as the pay page's).
 */
@SuppressWarnings("deprecation")
public class WebViewAnimationLoad extends WebView {
    private ImageView loadingView;
    private boolean loadingShown;

    public WebViewAnimationLoad(Context context) {
        super(context);
    }

    public void showCustomLoading() {
        if (loadingView == null) {
            loadingView = new ImageView(getContext());
            loadingView.setImageResource(ResourceUtil.getDrawableId(getContext(), "cs_v3_loading"));
            // WebView places its children by x and y, so the image takes AbsoluteLayout params.
            addView(loadingView, centredParams());
        }
        // A second show while the image is already showing does nothing, so the running spin is
        // not restarted.
        if (!loadingShown) {
            loadingShown = true;
            loadingView.setLayoutParams(centredParams());
            loadingView.setVisibility(View.VISIBLE);
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(2000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            loadingView.startAnimation(rotate);
        }
    }

    public void hideCustomLoading() {
        // Cleared even when no image was ever made, so the next show starts afresh.
        loadingShown = false;
        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (loadingView != null && loadingShown) {
            loadingView.setLayoutParams(centredParams());
        }
    }

    /**
     * The sign's place: the middle of what the view shows now (children of a WebView scroll with
     * the page).
     */
    private AbsoluteLayout.LayoutParams centredParams() {
        // 60 dp in pixels, for example 120 px at density 2; the image is a square of that size.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getContext().getResources().getDisplayMetrics());
        // Scroll plus half the spare width, with the spare width floored at 0 when the view is
        // narrower than the image. For example, width 720, size 120 and scrollX 0 give x = 300.
        int x = getScrollX() + Math.max(0, (getWidth() - size) / 2);
        int y = getScrollY() + Math.max(0, (getHeight() - size) / 2);
        return new AbsoluteLayout.LayoutParams(size, size, x, y);
    }
}
