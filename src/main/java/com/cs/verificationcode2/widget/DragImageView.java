/*
 * A slider captcha view that lays a puzzle block over a cover image and moves the block sideways
 * with a SeekBar whose progress (0 to 1000) maps linearly onto blockTranslationRange, the cover's
 * measured width minus the block's. setUp or setUpWithTransition size both images from the bitmap
 * sizes and store the range once layout has run. A drag moves the block, and on release the
 * elapsed seconds are recorded and the offset, passed through px2dip, goes to the DragListener.
 * The caller then calls ok or fail, which show a tip, lock the bar, and 1.5 s later rewind
 * progress to 0 and unlock it.
 */
package com.cs.verificationcode2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cs.verificationcode2.utils.DisplayUtil;
import com.cs.verificationcode2.utils.ResUtil;

public class DragImageView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    private Bitmap cover, block;
    SeekBar dragSb;
    FrameLayout dragFlContent;
    ImageView dragIvCover;
    ImageView dragIvBlock;
    /**
     * Duration in ms shared by the progress rewinds, the tip slide, the second tip fade and the
     * block fade.
     */
    private final long animeTime = 333;
    private ProgressBar inlineLoading;
    private DiyStyleTextView dragTvTips;
    private TextView dragTvTips2;
    /**
     * Seconds between the last onStartTrackingTouch and onStopTrackingTouch; ok() puts it in the
     * success text.
     */
    private float timeUse = 0f;
    private long dragStartTime = 0;
    /**
     * Main-looper handler that runs the delayed 1500 ms recovery after ok() and fail().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DragImageView(Context context) {
        super(context);
        init(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, ResUtil.getLayoutId(context, "drag_view"), this);
        dragSb = findViewById(ResUtil.getId(context, "drag_sb"));
        dragFlContent = findViewById(ResUtil.getId(context, "drag_fl_content"));
        dragIvCover = findViewById(ResUtil.getId(context, "drag_iv_cover"));
        dragIvBlock = findViewById(ResUtil.getId(context, "drag_iv_block"));
        dragTvTips = findViewById(ResUtil.getId(context, "drag_tv_tips"));
        dragTvTips2 = findViewById(ResUtil.getId(context, "drag_tv_tips2"));
        inlineLoading = findViewById(ResUtil.getId(context, "drag_loading"));

        dragSb.setOnSeekBarChangeListener(this);
        // 设置滑动条最大值
        dragSb.setMax(1000);
        // Hardware layers let the translationX and alpha changes on these two images redraw from a
        // cached layer.
        dragIvCover.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        dragIvBlock.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Progress is still 0 here, so no rewind runs; this only sets the normal thumb and track,
        // shows the second tip and enables the bar.
        reset();
    }

    /**
     * 重置view
     */
    public void reset() {
        // Progress is read once, so each frame scales from the start value: from 600 the bar goes
        // 600, …, 0 and slows near the end.
        int progress = dragSb.getProgress();
        if (progress != 0) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
            valueAnimator.setDuration(animeTime);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener((ValueAnimator animation) -> {
                float valueFloat = (float) animation.getAnimatedValue();
                dragSb.setProgress((int) (progress * valueFloat));
            });
            valueAnimator.start();
        }
        tipsShowAnime(false);
        tips2ShowAnime(true);
        setSbThumb(ResUtil.getDrawableId(getContext(), "drag_btn_normal"));
        dragSb.setEnabled(true);
        dragSb.setProgressDrawable(getResources().getDrawable(ResUtil.getDrawableId(getContext(), "drag_seek_progress")));
        dragIvBlock.setVisibility(VISIBLE);
        dragIvBlock.setAlpha(1f);
        // Translation is cleared at once, but while the rewind runs each progress frame sets it
        // again through onProgressChanged until it reaches 0.
        dragIvBlock.setTranslationX(0);
    }

    /**
     * 设置自定义验证码底图、滑块
     */
    public void setUp(Bitmap coverBitmap, Bitmap blockBitmap) {
        // The fields are assigned before the null check, so null input still replaces the cover
        // that onStartTrackingTouch shows again.
        this.cover = coverBitmap;
        this.block = blockBitmap;

        if (coverBitmap == null || blockBitmap == null) {
            return;
        }
        // 初始化大小
        FrameLayout.LayoutParams coverLyp = (LayoutParams) dragIvCover.getLayoutParams();
        // Bitmap pixel sizes are passed through dip2px, so the view is sized by them in dp rather
        // than in raw pixels.
        coverLyp.width = DisplayUtil.dip2px(getContext(), coverBitmap.getWidth());
        coverLyp.height = DisplayUtil.dip2px(getContext(), coverBitmap.getHeight());
        dragIvCover.setLayoutParams(coverLyp);
        dragIvCover.setImageBitmap(coverBitmap);

        LayoutParams blockLyp = (LayoutParams) dragIvBlock.getLayoutParams();
        blockLyp.width = DisplayUtil.dip2px(getContext(), blockBitmap.getWidth());
        blockLyp.height = DisplayUtil.dip2px(getContext(), blockBitmap.getHeight());
        // The block starts at the cover's left edge, and its horizontal place comes only from
        // translationX.
        blockLyp.leftMargin = 0;
        dragIvBlock.setLayoutParams(blockLyp);
        dragIvBlock.setImageBitmap(blockBitmap);
        dragIvBlock.setTranslationX(0);

        // setLocation recovers the height from width and ratio: 310×155 gives ratio 2.0 and height
        // 155.
        float ratio = ((float) coverBitmap.getWidth()) / coverBitmap.getHeight();
        int width = coverBitmap.getWidth();
        setLocation(ratio, width);
        
        // 获取底图的测量宽度后计算移动范围参数
        dragFlContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除监听，避免重复计算
                dragFlContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 计算、保存滑块的移动范围
                blockTranslationRange = dragIvCover.getMeasuredWidth() - dragIvBlock.getMeasuredWidth();
            }
        });
    }

    /**
     * 设置自定义验证码底图、滑块（带过渡动画）
     */
    public void setUpWithTransition(Bitmap coverBitmap, Bitmap blockBitmap) {
        this.cover = coverBitmap;
        this.block = blockBitmap;

        if (coverBitmap == null || blockBitmap == null) {
            return;
        }
        
        // 淡出当前图片
        dragIvCover.animate()
            .alpha(0f)
            .setDuration(150)
            .withEndAction(() -> {
                // 设置新的图片
                FrameLayout.LayoutParams coverLyp = (LayoutParams) dragIvCover.getLayoutParams();
                coverLyp.width = DisplayUtil.dip2px(getContext(), coverBitmap.getWidth());
                coverLyp.height = DisplayUtil.dip2px(getContext(), coverBitmap.getHeight());
                dragIvCover.setLayoutParams(coverLyp);
                dragIvCover.setImageBitmap(coverBitmap);

                LayoutParams blockLyp = (LayoutParams) dragIvBlock.getLayoutParams();
                blockLyp.width = DisplayUtil.dip2px(getContext(), blockBitmap.getWidth());
                blockLyp.height = DisplayUtil.dip2px(getContext(), blockBitmap.getHeight());
                blockLyp.leftMargin = 0;
                dragIvBlock.setLayoutParams(blockLyp);
                dragIvBlock.setTranslationX(0);
                dragIvBlock.setImageBitmap(blockBitmap);

                float ratio = ((float) coverBitmap.getWidth()) / coverBitmap.getHeight();
                int width = coverBitmap.getWidth();
                setLocation(ratio, width);
                
                // 淡入新图片
                dragIvCover.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .start();
                
                // The block is set to alpha 0 first so that it fades in together with the new
                // cover.
                dragIvBlock.setAlpha(0f);
                dragIvBlock.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .start();
                
                // 计算移动范围
                dragFlContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        dragFlContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        blockTranslationRange = dragIvCover.getMeasuredWidth() - dragIvBlock.getMeasuredWidth();
                    }
                });
            })
        .start();
    }

    /**
     * Sizes the content frame from the cover; its parent must be a LinearLayout or the cast fails.
     * The height is truncated: width 300 and ratio 1.7 give 176.47, so 176.
     */
    private void setLocation(float ratio, int width) {
        int height = (int) (width / ratio);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dragFlContent.getLayoutParams();
        layoutParams.width = DisplayUtil.dip2px(getContext(), width);
        layoutParams.height = DisplayUtil.dip2px(getContext(), height);
        dragFlContent.setLayoutParams(layoutParams);
    }

    /**
     * 拼图成功
     */
    public void ok() {
        blockHideAnime();
        // 99% at 1 s or less, then 1 point less per 0.1 s after that: 2.5 s gives 99 − 15 = 84;
        // times past about 10.8 s are held at 1.
        int beatenPercent = 99;
        if (timeUse > 1) {
            beatenPercent = (int) (99 - ((timeUse - 1) / 0.1f));
        }
        if (beatenPercent < 1) beatenPercent = 1;
        dragTvTips.setText(String.format("拼图成功: 耗时%.1f秒,打败了%d%%的用户!", timeUse, beatenPercent));
        tipsShowAnime(true);
        setSbThumb(ResUtil.getDrawableId(getContext(), "drag_btn_success"));
        dragSb.setProgressDrawable(getResources().getDrawable(ResUtil.getDrawableId(getContext(), "drag_seek_progress_success")));
        // The bar stays disabled while the result is shown, so no drag can start during the 1.5 s
        // delay.
        dragSb.setEnabled(false);
        // Progress is read when this task runs, and the bar is re-enabled only when the rewind
        // ends, so it can't be grabbed mid-rewind. The block stays GONE from blockHideAnime until
        // the next drag start or reset.
        handler.postDelayed(() -> {
            tipsShowAnime(false);
            tips2ShowAnime(true);
            setSbThumb(ResUtil.getDrawableId(getContext(), "drag_btn_normal"));
            dragSb.setProgressDrawable(getResources().getDrawable(ResUtil.getDrawableId(getContext(), "drag_seek_progress")));
            final int progress = dragSb.getProgress();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
            valueAnimator.setDuration(animeTime);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener((ValueAnimator animation) -> {
                float valueFloat = (float) animation.getAnimatedValue();
                dragSb.setProgress((int) (progress * valueFloat));
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 恢复可点击状态
                    dragSb.setEnabled(true);
                }
            });
            valueAnimator.start();
        }, 1500);
    }

    /**
     * 拼图失败
     */
    public void fail() {
        dragTvTips.setText("拼图失败: 请重新拖曳滑块到正确的位置!");
        tipsShowAnime(true);
        setSbThumb(ResUtil.getDrawableId(getContext(), "drag_btn_error"));
        dragSb.setProgressDrawable(getResources().getDrawable(ResUtil.getDrawableId(getContext(), "drag_seek_progress_fail")));
        dragSb.setEnabled(false);
        // Unlike ok(), the block stays visible here, so rewinding progress slides it back to the
        // left edge through onProgressChanged.
        handler.postDelayed(() -> {
            tipsShowAnime(false);
            tips2ShowAnime(true);
            setSbThumb(ResUtil.getDrawableId(getContext(), "drag_btn_normal"));
            dragSb.setProgressDrawable(getResources().getDrawable(ResUtil.getDrawableId(getContext(), "drag_seek_progress")));
            final int progress = dragSb.getProgress();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
            valueAnimator.setDuration(animeTime);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener((ValueAnimator animation) -> {
                float valueFloat = (float) animation.getAnimatedValue();
                dragSb.setProgress((int) (progress * valueFloat));
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 恢复可点击状态
                    dragSb.setEnabled(true);
                }
            });
            valueAnimator.start();
        }, 1500);
    }

    /**
     * 滑块透明消失动画
     */
    private void blockHideAnime() {
        // Fades the block to alpha 0 and then sets it GONE; reset and onStartTrackingTouch restore
        // visibility and alpha 1.
        dragIvBlock.animate()
                .alpha(0F)
                .setDuration(animeTime)
                .withEndAction(() -> dragIvBlock.setVisibility(View.GONE))
                .start();
    }

    /**
     * 提示文字滑入/滑出动画
     */
    private void tipsShowAnime(boolean isShow) {
        // The Y offsets are in multiples of the tip's own height: showing slides up from one
        // height below to 0, and hiding does the reverse; setFillAfter keeps the end frame.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, isShow ? 1 : 0,
                Animation.RELATIVE_TO_SELF, isShow ? 0 : 1);
        animation.setDuration(animeTime);
        animation.setFillAfter(true);
        dragTvTips.startAnimation(animation);
        // Visibility is set as soon as the animation starts, not when it ends.
        dragTvTips.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 第二行提示文字淡入/淡出动画
     */
    private void tips2ShowAnime(boolean isShow) {
        // Fades from 0 to 1 when showing and from 1 to 0 when hiding, and keeps the end alpha.
        AlphaAnimation animation = new AlphaAnimation(isShow ? 0 : 1, isShow ? 1 : 0);
        animation.setDuration(animeTime);
        animation.setFillAfter(true);
        dragTvTips2.startAnimation(animation);
        dragTvTips2.setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 手拖动捏动的触发
        // 优化：缓存移动范围计算，避免重复计算测量
        if (blockTranslationRange <= 0) {
            // This is the fallback for when progress changes before the layout listener has stored
            // the range; a result of 0 or less, such as a block as wide as the cover, is measured
            // again on every call.
            int coverWidth = dragIvCover.getMeasuredWidth();
            int blockWidth = dragIvBlock.getMeasuredWidth();
            blockTranslationRange = coverWidth - blockWidth;
        }
        // The range is a float, so the offset is not rounded: range 500, progress 250 and max 1000
        // give 125 px.
        float translationX = blockTranslationRange * progress / seekBar.getMax();
        dragIvBlock.setTranslationX(translationX);
    }

    /**
     * Block travel in px, shared by both layout listeners, onProgressChanged and
     * onStopTrackingTouch; 0 means not yet measured.
     */
    float blockTranslationRange = 0;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // 设置滑动时态势
        setSbThumb(ResUtil.getDrawableId(getContext(), "drag_btn_normal"));
        dragSb.setProgressDrawable(getResources().getDrawable(ResUtil.getDrawableId(getContext(), "drag_seek_progress")));
        dragIvBlock.setVisibility(VISIBLE);
        dragIvBlock.setAlpha(1f);
        // The cover bitmap is set again on every drag start while it is non-null.
        if (cover != null) {
            dragIvCover.setImageBitmap(cover);
        }
        tips2ShowAnime(false);
        // Pairs with the subtraction in onStopTrackingTouch; 2500 ms later gives timeUse 2.5.
        dragStartTime = System.currentTimeMillis();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        timeUse = (System.currentTimeMillis() - dragStartTime) / 1000f;
        if (dragListener != null) {
            // Same mapping as onProgressChanged but from the final progress; px2dip turns it back
            // into the unit the bitmap sizes were given in, since setUp passed those through
            // dip2px.
            float translationX = blockTranslationRange * seekBar.getProgress() / seekBar.getMax();
            dragListener.onDrag(DisplayUtil.px2dip(getContext(), translationX));
        }
    }

    /**
     * 设置滑动按钮样式
     */
    private void setSbThumb(int drawableId) {
        Drawable thumb = getResources().getDrawable(drawableId);
        // The new drawable takes the current thumb's bounds, so it keeps the old one's size and
        // place.
        thumb.setBounds(dragSb.getThumb().getBounds());
        dragSb.setThumb(thumb);
        dragSb.setThumbOffset(0);
    }

    /**
     * 切换拖动条锁定状态
     */
    public void setSliderEnabled(boolean enabled) {
        // Only toggles the bar; a pending ok/fail recovery still re-enables it when its rewind
        // ends.
        dragSb.setEnabled(enabled);
    }

    /**
     * 显示/隐藏加载动画
     */
    public void showInlineLoading(boolean show) {
        // The loading view may be missing from the layout, so it is null-checked; hiding it does
        // not re-enable the bar.
        if (inlineLoading != null) {
            inlineLoading.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (show) {
            // 加载时禁用拖动
            dragSb.setEnabled(false);
        }
    }

    private DragListener dragListener;

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface DragListener {
        /**
         * Called once per release with the block's offset from the left edge, after px2dip.
         */
        void onDrag(double length);
    }
}
