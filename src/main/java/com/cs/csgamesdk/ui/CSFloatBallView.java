/*
 * Shows a draggable floating ball as an overlay window through WindowManager, with a text hint
 * panel and a coupon message panel laid out beside it. Construction reads the start position from
 * saved coordinates or a preset slot, inflates a left or right layout, adds the window, and after
 * the first layout pins a right-side ball to the edge and starts the auto-hide delay. The touch
 * listener moves the window while dragging, treats a near-still release as a click that opens the
 * float dialog, and snaps to an edge after a drag, re-inflating the mirrored layout if the side
 * changed. After AUTO_HIDE_DELAY, shrinkToEdge pushes half the ball past the screen edge. All
 * paths share params, isLeft and the cached ball and hint sizes; hideFloatView saves the position,
 * removes the window and clears the static existView flag.
 */
package com.cs.csgamesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.ui.view.badgeview.QBadgeView;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.ResourceUtil;
import com.cs.csgamesdk.util.ScreenUtil;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.widget.FloatMenuManager;
import com.cs.imageloader.ImageLoader;
import com.cs.report.center.EventItem;
import com.cs.report.center.ReportCenterManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 圆形FloatBall视图实现
 */
public class CSFloatBallView {
    private final String TAG = CSFloatBallView.class.getSimpleName();

    /**
     * Milliseconds from the last drag release or first layout to the half-hide; a release at time
     * t shrinks the ball at t + 1500.
     */
    private static final long AUTO_HIDE_DELAY = 1500;
    private WindowManager.LayoutParams params;
    private WindowManager mManager;
    /**
     * Static, so it is shared by all instances; initView returns early while it is true,
     * buildFloatView's first post sets it and hideFloatView clears it.
     */
    private static boolean existView = false; // 静态变量，标识悬浮球是否已经添加
    private View floatView;
    private int mScreenWidth;
    private int mScreenHeigh;
    private Context mContext;
    /**
     * Edge the ball is attached to; it picks the left or right layout, the snap target and the
     * offset style used by shrinkToEdge.
     */
    private boolean isLeft = true;
    private ImageView imageview, iv_close_coupon;
    private TextView tv_content, tv_csfloat_coupon_msg;
    private LinearLayout ll_csfloat_hint, ll_rool, ll_csfloat_hint_all, ll_csfloat_coupon_msg;
    /**
     * Ball and hint-column sizes in pixels, cached from layout passes; they stay 0 until the first
     * layout, so position math run earlier treats the ball as zero-sized.
     */
    private int mViewWidth;
    private int mViewheight;
    private int ll_csfloat_hint_all_width;
    private int ll_csfloat_hint_all_height;
    /**
     * Holds the single pending 30 s countdown; setTimer cancels it before starting a new one.
     */
    private Timer timer;

    /**
     * Posted only through scheduleAutoHide and removed on touch down and in hideFloatView, so a
     * drag is never interrupted by a shrink.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            shrinkToEdge();
        }
    };

    private Handler mHandler = new Handler();
    private String img_url;
    /**
     * A no-argument Handler is bound to the constructing thread's looper, so the Timer thread's
     * messages change views on that thread. Message 1 shows the hint only if it is gone, queues
     * message 2 to hide it 3000 ms later and stores firstRegistered as false, so a later build
     * does not start the countdown again.
     */
    private Handler timerhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (ll_csfloat_hint != null && ll_csfloat_hint.getVisibility() == View.GONE) {
                    ll_csfloat_hint.setVisibility(View.VISIBLE);
                    timerhandler.sendEmptyMessageDelayed(2, 3000);
                    SharedPreferenceUtil.savePreference(mContext, "firstRegistered", false);
                }
            } else if (msg.what == 2) {
                ll_csfloat_hint.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Mirrors the per-user coupon preference: 1 means show the coupon message; closing or tapping
     * the message resets it to 0.
     */
    private int show_coupon_mg_tag = 0;

    public CSFloatBallView(Context context) {
        mContext = context;
        initView();
    }

    /**
     * Same as the one-argument constructor, but keeps the image URL that loadFloatBallImage loads
     * into the ball.
     */
    public CSFloatBallView(Context context, String imgurl) {
        mContext = context;
        img_url = imgurl;
        initView();
    }

    /**
     * 获取View视图
     */
    private void initView() {
        // A second instance built while a ball is shown gets no window, params or views of its
        // own.
        if (existView) return;

        // Screen size is read once here; every later clamp and snap uses these values.
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenHeigh = mContext.getResources().getDisplayMetrics().heightPixels;

        mManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // NOT_FOCUSABLE leaves key input with the app window, NOT_TOUCH_MODAL passes touches
        // outside the ball to windows behind it, and LAYOUT_NO_LIMITS lets the window sit partly
        // off screen, which the negative x in shrinkToEdge needs.
        int layoutFlag = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,  // 让系统自由计算大小
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // With TOP|LEFT gravity, params.x and params.y are the window's left and top offsets in
        // pixels.
        params.gravity = Gravity.TOP | Gravity.LEFT; // 以左上角为坐标原点
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;

        setPosition(mContext, params);
        // 初始化isLeft状态
        isLeft = (params.x <= mScreenWidth / 2);
        buildFloatView(isLeft);
    }

    /**
     * 根据用户历史配置或者预设配置设置初始位置
     */
    private void setPosition(Context context, WindowManager.LayoutParams params) {
        // 读取预设的悬浮球位置
        int position = (int) SharedPreferenceUtil.getPreference(CSGameSDK.mContext,
                "float_menu_position", 0);
        int h = mScreenHeigh * 2 / 7 - ScreenUtil.dip2px(context, 45) / 2;
        int floatFixedHeight = ScreenUtil.dip2px(context, 45);
        int orientation = CommonUtil.getScreenDirection(CSGameSDK.mContext);
        int posX = 0;
        int posY;
        // Slots 1 to 3 place the ball on the left edge at the top, middle and bottom, and slots 4
        // to 6 do the same on the right. Example with a 1920 px height and a 135 px ball: slot 2
        // gives y = 960 - 67 = 893, and the default gives 1920 * 2 / 7 - 135 = 548 - 135 = 413.
        switch (position) {
            case 1:
                posY = floatFixedHeight / 2;
                break;
            case 2:
                posY = mScreenHeigh / 2 - floatFixedHeight / 2;
                break;
            case 3:
                // In landscape the bottom slot sits 15 px lower than in portrait.
                posY = (orientation == Configuration.ORIENTATION_PORTRAIT)
                        ? mScreenHeigh - floatFixedHeight
                        : mScreenHeigh - floatFixedHeight + 15;
                break;
            case 4:
                posX = mScreenWidth;
                posY = floatFixedHeight / 2;
                break;
            case 5:
                posX = mScreenWidth;
                posY = mScreenHeigh / 2 - floatFixedHeight / 2;
                break;
            case 6:
                posX = mScreenWidth;
                posY = (orientation == Configuration.ORIENTATION_PORTRAIT)
                        ? mScreenHeigh - floatFixedHeight
                        : mScreenHeigh - floatFixedHeight + 15;
                break;
            default:
                posX = 0;
                posY = mScreenHeigh * 2 / 7 - ScreenUtil.dip2px(context, 45);
                break;
        }

        // Coordinates saved by hideFloatView win over the preset slot, but only when both keys
        // exist; the preset values serve as read defaults.
        if (SharedPreferenceUtil.contains(context, "cs_float_menu_position_x") &&
                SharedPreferenceUtil.contains(context, "cs_float_menu_position_y")) {
            params.x = (int) SharedPreferenceUtil.getPreference(context,
                    "cs_float_menu_position_x", posX);
            params.y = (int) SharedPreferenceUtil.getPreference(context,
                    "cs_float_menu_position_y", posY);
        } else {
            params.x = posX;
            params.y = posY;
        }
    }

    // 触摸监听器：支持点击和拖动
    class FloatBallTouchListener implements View.OnTouchListener {
        /**
         * Window position and raw finger position at ACTION_DOWN; each move adds the finger delta
         * to these start values.
         */
        private int initialX;
        private int initialY;
        private float initialTouchX;
        private float initialTouchY;

        /**
         * Side at the start of the gesture; it is compared at release to decide whether the
         * mirrored layout must be inflated.
         */
        private boolean wasOnLeftAtStart;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Actions other than down, move and up, such as cancel, fall through and return false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initialX = params.x;
                    initialY = params.y;
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();

                    // 移除自动收起回调
                    mHandler.removeCallbacks(autoHideRunnable);
                    wasOnLeftAtStart = isLeft;
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // 拖动时：重置球体和提示的位移
                    imageview.setTranslationX(0);
                    ll_csfloat_hint_all.setTranslationX(0);

                    // Example: window x = 0 and finger at 30 on down; the finger moves to 230, so
                    // x = 0 + 200 = 200. No clamping happens until release.
                    params.x = initialX + (int) (event.getRawX() - initialTouchX);
                    params.y = initialY + (int) (event.getRawY() - initialTouchY);

                    mManager.updateViewLayout(floatView, params);
                    return true;

                case MotionEvent.ACTION_UP:
                    // Compares raw release coordinates with the raw down coordinates, so window
                    // movement during the drag does not affect the test.
                    if (isAClick(event.getRawX(), event.getRawY())) {
                        handleClick();
                    } else {
                        handleDragEnd();
                    }
                    return true;
            }
            return false;
        }

        private boolean isAClick(float finalRawX, float finalRawY) {
            // Both axes must stay within 10 px: a release 6 px right and 9 px down is a click, and
            // 11 px on either axis is a drag.
            int threshold = 10; // 像素
            float dx = Math.abs(finalRawX - initialTouchX);
            float dy = Math.abs(finalRawY - initialTouchY);
            return dx <= threshold && dy <= threshold;
        }

        /**
         * Hides the menu, sets the SDK dialog flag, reports event 270 and opens the float dialog;
         * no auto-hide is scheduled on this path.
         */
        private void handleClick() {
            FloatMenuManager.getInstance().hideFloatMenu();
            CSGameSDK.isCSFloatDialogShowing = true;
            // 事件上报
            ReportCenterManager.getInstance().reportEvent(new EventItem(270, "float_click", 0, "", "", true), null);
            // 显示悬浮窗口
            CSFloatViewManage.showFloatDialog(mContext);
        }

        private void handleDragEnd() {
            // 限制X/Y（用全局参数）
            params.x = Math.max(0, Math.min(params.x, mScreenWidth - mViewWidth));
            params.y = Math.max(0, Math.min(params.y, mScreenHeigh - Math.max(mViewheight, ll_csfloat_hint_all_height)));

            // 确定新吸附状态
            boolean nowOnLeft = params.x + mViewWidth / 2 < mScreenWidth / 2;
            isLeft = nowOnLeft;
            // 如果吸附方向改变 → 重建 View 修复翻转
            if (wasOnLeftAtStart != nowOnLeft) {
                // 设置目标边缘X坐标
                if (nowOnLeft) {
                    params.x = 0;
                } else {
                    params.x = mScreenWidth - mViewWidth;
                }
                recreateForSide(nowOnLeft);
            } else {
                // 同侧：正常设置位移和布局
                imageview.setTranslationX(0);
                ll_csfloat_hint_all.setTranslationX(0);
                if (nowOnLeft) {
                    params.x = 0;
                } else {
                    // Puts the window's right edge at the screen edge, counting the hint column:
                    // 1080 - 135 - 200 = 745.
                    int hintWidth = ll_csfloat_hint_all.getWidth();
                    params.x = mScreenWidth - mViewWidth - hintWidth;
                }
                mManager.updateViewLayout(floatView, params);
            }

            // Both branches end with the delayed half-hide.
            scheduleAutoHide();
        }

    }

    private void scheduleAutoHide() {
        // Keeps at most one pending shrink, so each new call restarts the 1500 ms delay.
        mHandler.removeCallbacks(autoHideRunnable); // 确保旧任务被清除
        mHandler.postDelayed(autoHideRunnable, AUTO_HIDE_DELAY);
    }

    private void shrinkToEdge() {
        // 空指针检查：防止 mManager/view 为 null
        if (floatView == null || mManager == null) {
            return;
        }

        // Posting lets any pending layout finish, so the widths read inside match the current
        // panels.
        ll_rool.post(new Runnable() {
            @Override
            public void run() {
                // 防止 View 已被销毁
                if (floatView == null || imageview == null) return;

                int firstMeasured = floatView.getWidth();
                // The window has not been measured yet, so the same runnable is re-posted until it
                // has a width.
                if (firstMeasured == 0) {
                    ll_rool.post(this);
                    return;
                }

                // 重新测量 hintAll 子视图
                ll_csfloat_hint_all_width = ll_csfloat_hint_all.getWidth();
                ll_csfloat_hint_all_height = ll_csfloat_hint_all.getHeight();
                // 分离判断：x 用宽度，y 用高度
                if (ll_csfloat_hint_all_height > mViewheight) {
                    // 限制在屏幕内: y stays unless the taller hint would pass the bottom edge.
                    if (params.y > mScreenHeigh - ll_csfloat_hint_all_height) {
                        params.y = mScreenHeigh - ll_csfloat_hint_all_height;
                    }
                    if (params.y < 0) {
                        params.y = 0;
                    }
                }

                // 吸附到左侧：悬浮球一半移出屏幕左边
                if (isLeft) {
                    // On the left the whole window moves: a 135 px ball gives x = -67, so half the
                    // ball is off screen and no translation is needed.
                    imageview.setTranslationX(0);
                    ll_csfloat_hint_all.setTranslationX(0);
                    // 将悬浮窗的 params.x 设置为 -mViewWidth/2
                    params.x = -mViewWidth/2;
                } else {
                    // 吸附到右侧：悬浮窗贴右边，球和提示再向右平移半个球宽
                    params.x = mScreenWidth - mViewWidth - ll_csfloat_hint_all_width;
                    imageview.setTranslationX(mViewWidth / 2.0f);
                    ll_csfloat_hint_all.setTranslationX(mViewWidth / 2.0f);
                }
                Log.e(TAG, "shrinkToEdge isLeft="+isLeft+", params.x=" +params.x+", mViewWidth=" +mViewWidth+", hintWidth="+ll_csfloat_hint_all_width);
                // 更新窗口布局
                mManager.updateViewLayout(floatView, params);
            }
        });
    }

    // 切换面板时重建 View（修复翻转）
    private void recreateForSide(boolean leftSide) {
        if ((mManager == null) || (floatView == null)) {
            return;
        }
        //保存当前的 hint 状态
        int currentHintVisibility = ll_csfloat_hint != null ? ll_csfloat_hint.getVisibility() : View.GONE;
        int currentCouponMsgVisibility = ll_csfloat_coupon_msg != null ? ll_csfloat_coupon_msg.getVisibility() : View.GONE;
        CharSequence currentHintText = tv_content != null ? tv_content.getText() : "";

        // The old window is removed synchronously before the new one is added, so two balls never
        // show at once.
        mManager.removeViewImmediate(floatView);
        if (leftSide) {
            floatView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "cs_h5_floatview_left"), null, false);
        } else {
            floatView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "cs_h5_floatview_right"), null, false);
        }
        //重新初始化所有 View
        ll_rool = (LinearLayout) floatView.findViewById(ResourceUtil.getId(mContext, "ll_rool"));
        ll_csfloat_hint_all = (LinearLayout) floatView.findViewById(ResourceUtil.getId(mContext, "ll_csfloat_hint_all"));
        ll_csfloat_hint = (LinearLayout) floatView.findViewById(ResourceUtil.getId(mContext, "ll_csfloat_hint"));
        ll_csfloat_coupon_msg = (LinearLayout) floatView.findViewById(ResourceUtil.getId(mContext, "ll_csfloat_coupon_msg"));
        imageview = (ImageView) floatView.findViewById(ResourceUtil.getId(mContext, "iv_floatview_left"));
        tv_content = (TextView) floatView.findViewById(ResourceUtil.getId(mContext, "tv_content"));
        tv_csfloat_coupon_msg = (TextView) floatView.findViewById(ResourceUtil.getId(mContext, "tv_csfloat_coupon_msg"));
        iv_close_coupon = (ImageView) floatView.findViewById(ResourceUtil.getId(mContext, "iv_close_coupon"));
        floatView.setAlpha(1.0f);
        // Forces the ball to 45 dp square whatever the layout declares, so the size math matches
        // on both sides.
        imageview.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.dip2px(mContext, 45), CommonUtil.dip2px(mContext, 45)));
        if (CSGameSDK.showRedPoint) {
            new QBadgeView(mContext).bindTarget(imageview).setBadgeNumber(-1);
        }

        //加载图片和重新绑定事件
        loadFloatBallImage("cs_floatmenu_main_new");
        imageview.setOnTouchListener(new FloatBallTouchListener());
        setupCouponListeners();
        //监听视图树变化，然后恢复状态
        final int savedHintVis = currentHintVisibility;
        final int savedCouponVis = currentCouponMsgVisibility;
        final CharSequence savedText = currentHintText;
        // Runs once, on the first layout of the new window: it takes the ball size, unregisters
        // itself, restores the saved states and then repositions.
        floatView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mViewWidth = imageview.getWidth();
                mViewheight = imageview.getHeight();

                //移除监听
                floatView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //恢复 hint 和 coupon 可见状态
                ll_csfloat_hint.setVisibility(savedHintVis);
                ll_csfloat_coupon_msg.setVisibility(savedCouponVis);
                tv_content.setText(savedText);
                //重置球的位移（避免残留）
                imageview.setTranslationX(0);

                //延迟更新 params.x 以适应新布局（防止宽度变化）
                ll_rool.post(new Runnable() {
                    @Override
                    public void run() {
                        ll_csfloat_hint_all_width = ll_csfloat_hint_all.getWidth();
                        ll_csfloat_hint_all_height = ll_csfloat_hint_all.getHeight();

                        if (isLeft) {
                            params.x = 0; // 左侧完全贴边
                        } else {
                            params.x = mScreenWidth - mViewWidth - ll_csfloat_hint_all_width;
                        }

                        mManager.updateViewLayout(floatView, params);
                    }
                });
            }
        });
        // The window is added after the listener is registered, so the listener fires on that
        // window's first layout.
        mManager.addView(floatView, params);
    }

    /**
     * 构建悬浮球视图
     */
    private void buildFloatView(boolean isLeftDir) {
        // Only a rebuild on an existing instance has a window to remove; on first construction
        // floatView is still null.
        if (floatView != null) {
            mManager.removeView(floatView);
        }

        if (isLeftDir) {
            floatView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "cs_h5_floatview_left"), null, false);
        } else {
            floatView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "cs_h5_floatview_right"), null, false);
        }
        ll_rool = floatView.findViewById(ResourceUtil.getId(mContext, "ll_rool"));
        ll_csfloat_hint_all = floatView.findViewById(ResourceUtil.getId(mContext, "ll_csfloat_hint_all"));
        ll_csfloat_hint = floatView.findViewById(ResourceUtil.getId(mContext, "ll_csfloat_hint"));
        ll_csfloat_coupon_msg = floatView.findViewById(ResourceUtil.getId(mContext, "ll_csfloat_coupon_msg"));
        imageview = floatView.findViewById(ResourceUtil.getId(mContext, "iv_floatview_left"));
        tv_content = floatView.findViewById(ResourceUtil.getId(mContext, "tv_content"));
        tv_csfloat_coupon_msg = floatView.findViewById(ResourceUtil.getId(mContext, "tv_csfloat_coupon_msg"));
        iv_close_coupon = floatView.findViewById(ResourceUtil.getId(mContext, "iv_close_coupon"));
        // A fresh build starts with both panels hidden, unlike recreateForSide, which restores
        // them.
        ll_csfloat_hint.setVisibility(View.GONE);

        ll_csfloat_coupon_msg.setVisibility(View.GONE);
        floatView.setAlpha(1.0f);

        // 设置imageview大小
        imageview.setLayoutParams(new LinearLayout.LayoutParams(
                CommonUtil.dip2px(mContext, 45), CommonUtil.dip2px(mContext, 45)));
        // 设置红点
        if (CSGameSDK.showRedPoint) {
            new QBadgeView(mContext).bindTarget(imageview).setBadgeNumber(-1);
        }
        // 加载图片
        loadFloatBallImage("cs_floatmenu_main_new");

        // 设置触摸监听
        imageview.setOnTouchListener(new FloatBallTouchListener());

        // 优惠信息按钮监听
        setupCouponListeners();

        // 监听布局完成
        ll_rool.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mViewWidth = imageview.getWidth();
                mViewheight = imageview.getHeight();
                ll_csfloat_hint_all_width = ll_csfloat_hint_all.getWidth();
                ll_csfloat_hint_all_height = ll_csfloat_hint_all.getHeight();

                ll_rool.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // 添加到WindowManager
        mManager.addView(floatView, params);

        // 首次添加后，如果初始位置在右侧，则重新贴靠右边
        ll_rool.post(new Runnable() {
            @Override
            public void run() {
                if (!isLeft) {
                    int hintWidth = ll_csfloat_hint_all.getWidth();
                    params.x = mScreenWidth - imageview.getWidth() - hintWidth;
                    mManager.updateViewLayout(floatView, params);
                }

                existView = true; // 标记悬浮球已添加
                // The 30 s hint countdown starts only if firstRegistered exists and is true;
                // message 1 sets it false after showing the hint.
                if (SharedPreferenceUtil.contains(mContext, "firstRegistered") && (boolean) SharedPreferenceUtil.getPreference(mContext, "firstRegistered", true)) {
                    // 首次注册后，30秒后弹出一次hint提示
                    setTimer();
                }

                scheduleAutoHide();
            }
        });
    }

    /**
     * 设置优惠信息相关监听
     */
    private void setupCouponListeners() {
        // Closing stores 0 under the per-user key, so later dealCouponMsg calls keep the message
        // hidden, and then shrinks, since the window width changed.
        iv_close_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_csfloat_coupon_msg.setVisibility(View.GONE);
                SharedPreferenceUtil.savePreference(mContext, "cs_show_fv_side_coupon_msg_" + CSGameSDK.userId, 0);
                show_coupon_mg_tag = 0;
                shrinkToEdge();
            }
        });

        // Tapping the message dismisses it the same way and opens the float dialog like a ball
        // click, but reports no event.
        tv_csfloat_coupon_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_csfloat_coupon_msg.setVisibility(View.GONE);
                refreshViewHW();
                SharedPreferenceUtil.savePreference(mContext, "cs_show_fv_side_coupon_msg_" + CSGameSDK.userId, 0);
                show_coupon_mg_tag = 0;
                FloatMenuManager.getInstance().hideFloatMenu();
                CSGameSDK.isCSFloatDialogShowing = true;
                CSFloatViewManage.showFloatDialog(mContext);
            }
        });
    }

    /**
     * Only re-reads the hint column size after the next layout; it does not move the window.
     */
    void refreshViewHW() {
        ll_rool.post(new Runnable() {
            @Override
            public void run() {
                ll_csfloat_hint_all_width = ll_csfloat_hint_all.getWidth();
                ll_csfloat_hint_all_height = ll_csfloat_hint_all.getHeight();
            }
        });
    }

    private void dealCouponMsg() {
        // Only the value 1 under the per-user key shows the message; any other value hides it.
        show_coupon_mg_tag = (int) SharedPreferenceUtil.getPreference(mContext, "cs_show_fv_side_coupon_msg_" + CSGameSDK.userId, 0);
        if (show_coupon_mg_tag == 1) {
            ll_csfloat_coupon_msg.setVisibility(View.VISIBLE);
            // On the right the hint width enters the x position, so it is re-measured;
            // shrinkToEdge also re-reads the widths after its own post.
            if (!isLeft) refreshViewHW();
        } else {
            ll_csfloat_coupon_msg.setVisibility(View.GONE);
        }
        shrinkToEdge();
    }

    public void hideFloatView() {
        // Saves the current, possibly shrunk, position: a left ball saves x = -67, and on the next
        // build -67 <= 540 places it on the left again.
        if (params != null) {
            SharedPreferenceUtil.savePreference(mContext, "cs_float_menu_position_x", params.x);
            SharedPreferenceUtil.savePreference(mContext, "cs_float_menu_position_y", params.y);
        }

        if (mManager != null && floatView != null) {
            // The pending shrink is dropped before removal so it cannot run against a window that
            // is no longer attached.
            mHandler.removeCallbacks(autoHideRunnable); // 防止回调内访问空View
            mManager.removeViewImmediate(floatView);
            // Clearing the static flag lets the next instance's initView build a new window.
            existView = false; // 标记悬浮球已删除
        }
        if (timerhandler != null) {
            // Drops queued hint show and hide messages so the hint does not change after removal.
            timerhandler.removeMessages(1);
            timerhandler.removeMessages(2);
        }
    }

    public void ShowFloatViewCouponMsg() {
        dealCouponMsg();
    }

    public void newTipsOfActivity(String tagmsg) {
        // Shows the text hint for 3 s and shrinks both when it appears and when it hides, so the
        // window refits the changed hint width. A second call within 3 s does not cancel the first
        // hide, which still runs at its own time.
        ll_csfloat_hint.setVisibility(View.VISIBLE);
        tv_content.setText(tagmsg);
        shrinkToEdge();
        // 3秒后自动隐藏
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_csfloat_hint.setVisibility(View.GONE);
                shrinkToEdge();
            }
        }, 3000);
    }

    private void setTimer() {
        // Clears queued hint messages and replaces any running countdown, so only one 30 s delay
        // is pending; both branches schedule the same task.
        if (timerhandler != null) {
            timerhandler.removeMessages(1);
            timerhandler.removeMessages(2);
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so it only sends a message and
                    // leaves the view change to the handler.
                    timerhandler.sendEmptyMessage(1);
                }
            }, 30000);
            return;
        }
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerhandler.sendEmptyMessage(1);
            }
        }, 30000);
    }

    // 加载悬浮球图片
    private void loadFloatBallImage(String defaultImg) {
        // The context is cast to Activity, so this path requires an Activity context; nothing
        // loads once the activity is destroyed or the ball is missing.
        if (CommonUtil.isDestroy((Activity) mContext) || imageview == null)
            return;

        // 加载失败时显示默认图片
        ImageLoader.with(mContext).load(img_url)
                .error(ResourceUtil.getDrawableId(mContext, defaultImg))
                .into(imageview);
    }
}
