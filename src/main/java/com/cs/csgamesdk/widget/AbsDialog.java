/*
 * Base for the SDK's dialogs. It drops the title bar, injects views through DialogKnife, blocks
 * back-key and outside-touch cancel, and sizes the window before the subclass's initViews runs.
 * The size is either full screen, or built from mScale (height divided by width) applied to a
 * screen-width percentage, an optional fraction of screen height, or a fixed pixel height, and is
 * then capped at 90% of the window. show and dismiss are guarded so a finishing or destroyed
 * Activity, or a dialog that is not showing, throws nothing. All size fields are read only in
 * onCreate, so they must be set before the dialog is first created.
 */
package com.cs.csgamesdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.ResourceUtil;
import com.cs.csgamesdk.util.annotations.DialogKnife;

/**
 * AbsDialog功能是为了用来统一管理所有Dialog的 1、动态获取 控件 2、设置监听事件 3、其他功能
 *
 */
public abstract class AbsDialog extends Dialog {


    /**
     * When zero or less, the window keeps its style size unless mMatchParent is set.
     */
    private float mScale = 0.0F; // 高/宽的比值.
    /**
     * Fraction of window height, used only when positive.
     */
    private float mHeightRatio;
    /**
     * Fixed height in pixels; when positive it overrides both the width-based and the ratio-based
     * height.
     */
    private int mHeight;
    private boolean mMatchParent; // 是否填满父窗口宽高.

    public AbsDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "CSDialogStyle"));
    }

    /**
     * @param context Context.
     * @param scale height/width.
     */
    public AbsDialog(Context context, float scale) {
        this(context);
        mScale = scale;
    }

    public AbsDialog(Context context, float scale, float heightRatio) {
        this(context);
        mScale = scale;
        mHeightRatio = heightRatio;
    }

    public AbsDialog(Context context, float scale, int height) {
        this(context);
        mScale = scale;
        mHeight = height;
    }

    /**
     * @param scale 高/宽比.
     */
    public void setScale(float scale, float heightRatio) {
        // Only takes effect if called before onCreate, which reads these values once.
        mScale = scale;
        mHeightRatio = heightRatio;
    }

    public void setMatchParent(boolean matchParent) {
        mMatchParent = matchParent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested first because Android rejects requestWindowFeature
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DialogKnife.inject(this);
        setCancelable(false); // 设置返回不退出
        Window window = getWindow();
        if (window == null){
        	return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 根据屏幕尺寸适配窗口大小.
        if (mMatchParent) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else if (mScale > 0.0F) {
            applyScaledDialogSize(lp);
        }
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        // initViews runs last, after the window attributes are applied.
        initViews();
    }

    /**
     * On a 1080x2340 portrait phone, a width below 600 dp gives 85%, which is 918 px. With mScale
     * 0.6 the height is 550.8, rounded to 551. The caps of 972 and 2106 leave this size unchanged.
     */
    private void applyScaledDialogSize(WindowManager.LayoutParams lp) {
        int screenWidth = getWindowWidth(getContext());
        int screenHeight = getWindowHeight(getContext());
        Configuration config = getContext().getResources().getConfiguration();
        int smallestScreenWidthDp = config.smallestScreenWidthDp;
        int contentWidth;

        // smallestScreenWidthDp does not change with rotation, so a tablet stays in the same band
        // in both orientations.
        if (smallestScreenWidthDp >= 840) {
            // 大屏计算：宽度为屏幕宽度 70%
            contentWidth = screenWidth * 70 / 100;
            // 最大宽度不超过 560dp
            contentWidth = Math.min(dp(560f), contentWidth);

        } else if (smallestScreenWidthDp >= 600) {
            // 大屏计算：宽度为屏幕宽度 80%
            contentWidth = screenWidth * 80 / 100;
            contentWidth = Math.min(dp(480f), contentWidth);

        } else {
            // 确定基础宽度比例
            boolean isLandscape = screenWidth > screenHeight;
            // In a 2340x1080 landscape window, 50% is 1170 px. At density 3, dp(550) is 1650, so
            // the width stays 1170.
            int baseWidthPercentage = isLandscape ? 50 : 85;
            // The portrait maximum is never applied, because the cap below runs only in landscape.
            float maxContentWidthDp = isLandscape ? 550f : Float.MAX_VALUE;

            // 基础计算
            contentWidth = screenWidth * baseWidthPercentage / 100;

            // 最大宽度限制（横屏）
            if (isLandscape) {
                contentWidth = Math.min(dp(maxContentWidthDp), contentWidth);
            }
        }

        lp.width = contentWidth;

        // 默认先用宽×比例算高度
        lp.height = Math.round(lp.width * mScale);

        // 如果有高度占比参数（乘屏幕高）
        if (mHeightRatio > 0) {
            // For a screen height of 1080 and a ratio of 0.8, the height is 864, and with mScale
            // 0.6 the width is recomputed as 1440.
            lp.height = Math.round(screenHeight * mHeightRatio);
            // 按 scale 反算宽度
            lp.width = Math.round(lp.height / mScale);
        }

        // 如果有固定高度（优先级最高）
        if (mHeight > 0) {
            // This runs after the ratio branch, so a fixed height wins over mHeightRatio.
            lp.height = mHeight;
            lp.width = Math.round(lp.height / mScale);
        }

        // Recomputed widths can exceed the percentage widths chosen above, so the final bounds
        // check comes last.
        capDialogSize(lp);
    }

    /**
     * Caps each side at 90% of the window and recomputes the other side from mScale to keep the
     * shape. For example, a fixed height of 1000 with mScale 0.5 in a 2340x1080 window gives a
     * height capped at 972 and a width of 1944.
     */
    private void capDialogSize(WindowManager.LayoutParams lp) {
        int maxWidth = getWindowWidth(getContext()) * 90 / 100;
        int maxHeight = getWindowHeight(getContext()) * 90 / 100;

        if (mScale <= 0) {
            // 没有目标比例时，只做边界保护，不强行重算，避免把原始默认尺寸放大。
            lp.width = Math.min(lp.width, maxWidth);
            lp.height = Math.min(lp.height, maxHeight);
            return;
        }

        if (lp.width > maxWidth) {
            lp.width = maxWidth;
            lp.height = Math.round(lp.width * mScale);
        }
        // Checked after the width cap, and recomputing the width from a smaller height only
        // shrinks it, so both bounds hold on return.
        if (lp.height > maxHeight) {
            lp.height = maxHeight;
            lp.width = Math.round(lp.height / mScale);
        }
    }

    // 获取窗口宽度.
    private int getWindowWidth(Context c) {
        return CommonUtil.getWidthMetrics(c);
    }

    // 获取窗口高度.
    private int getWindowHeight(Context c) {
        return CommonUtil.getHeightMetrics(c);
    }
    
    /**
     * Rounds to the nearest pixel: at density 1.5, 555 dp gives 832.5, and adding 0.5 before
     * truncating gives 833.
     */
    private int dp(float value) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (density * value + 0.5f);
    }

    /**
     * 必须实现的方法，各个Dialog的初始化工作，如：事件的绑定
     */
    protected abstract void initViews();

    @Override
    public void show() {
        // The checks only apply to an Activity context; Activity.isDestroyed exists from API 17,
        // hence the version check.
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && activity.isDestroyed()) {
                return;
            }
        }
        // Because every Throwable is swallowed, a failed show leaves the dialog hidden with no
        // sign to the caller.
        try {
            super.show();
        } catch (Throwable t) {
            // 忽略弹窗显示时的异常，避免崩溃
        }
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing returns early and does nothing.
        if (!isShowing()) {
            return;
        }
        try {
            super.dismiss();
        } catch (Throwable t) {
            // 忽略关闭弹窗时的异常，避免崩溃
        }
    }
}
