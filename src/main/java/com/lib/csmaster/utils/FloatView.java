/*
 * Manages one draggable icon shown in its own window over the app, through a process-wide
 * instance. createFloatView builds the icon and adds it to the WindowManager hidden. showFloat and
 * hideFloat only toggle its visibility, and removeFloat detaches it so that a later
 * createFloatView builds a new one. Touches on the icon go through onTouch: a press records where
 * the finger sits inside the icon, later move events drag the window, and a release snaps it to
 * the left or right edge. Clicks on the icon are forwarded to the listener given to
 * createFloatView.
 */
package com.lib.csmaster.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class FloatView implements View.OnTouchListener {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * These are starting values only; createFloatView replaces both with 58 dp converted to
     * pixels.
     */
    private int viewWidth = 87;
    private int viewHeight = 87;
    private int statusBarHeight = 0;

    private static FloatView floatView;

    private LinearLayout view = null;
    /**
     * Set only by the constructor, which runs once, so every later getInstance call keeps the
     * first context whatever context it is given.
     */
    private static Context mContext;
    /**
     * isMoveFloat marks that the current gesture has moved the window; count counts move events
     * since the last press.
     */
    private boolean isMoveFloat = false;
    int count = 0;
    private ImageView mSprite;
    private GestureDetector gestureDetector;
    private static Object[] objs = new Object[]{};
    private View.OnClickListener onClickListener;
    /**
     * Screen size in pixels, read in createFloatView. Window positions are offsets from the screen
     * center, because the window uses CENTER gravity.
     */
    private int width;
    private int height;
    /**
     * x and y hold the touch point inside the icon at press time; rawX and rawY hold the finger's
     * latest position on the screen.
     */
    private float x;
    private float y;
    private float rawX;
    private float rawY;

    private FloatView(Context context) {
        mContext = context;
    }

    public static FloatView getInstance(Context context) {
        if (FloatView.floatView == null) {
            synchronized (objs) {
                FloatView.floatView = new FloatView(context);
            }
        }
        return FloatView.floatView;
    }

    public void showFloat() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hideFloat() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void removeFloat() {
        if (view != null) {
            view.setVisibility(View.GONE);
            // The view is removed synchronously and both references are cleared, so
            // createFloatView will build and add a fresh window; with no view this call does
            // nothing.
            windowManager.removeViewImmediate(view);
            view = null;
            windowManager = null;
        }
    }


    public void createFloatView(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        // The listener is stored even when a view already exists, so a later call can change the
        // click action without rebuilding the window.
        if (view == null) {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Nothing is built while another package's activity is on top; an empty task list does
            // not block creation.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            String runningActivity = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getPackageName();
            if (mContext != null && !TextUtils.isEmpty(runningActivity) && !runningActivity.equals(mContext.getPackageName())) {
                return;
            }
            viewWidth = DisplayUtil.dip2px(mContext.getApplicationContext(), 58);
            viewHeight = DisplayUtil.dip2px(mContext.getApplicationContext(), 58);
            statusBarHeight = DisplayUtil.getStatusBarHeight(mContext.getApplicationContext());
            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
            // Width wraps the content and height is viewHeight in pixels. FLAG_NOT_FOCUSABLE with
            // FLAG_NOT_TOUCH_MODAL lets key input, and touches outside the icon, reach the windows
            // behind it.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, viewHeight,
                    WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    , 1);
            layoutParams.gravity = Gravity.CENTER;
            // With CENTER gravity, x equal to the full width starts the window at the right side,
            // and y of minus a third of the height places it above center; for example, on
            // 1080x1920 x is 1080 and y is -640.
            layoutParams.x = width;
            layoutParams.y = -height / 3;
            gestureDetector = new GestureDetector(mContext, new GestureListener());
            view = new LinearLayout(mContext);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            //图标
            mSprite = new ImageView(mContext);
            mSprite.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dip2px(mContext, 45), DisplayUtil.dip2px(mContext, 45)));
            mSprite.setImageBitmap(ResApkUtil.getBitmapFromAssets(mContext, "master_float.png"));
            view.addView(mSprite);
            mSprite.setOnTouchListener(this);
            mSprite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FloatView.this.onClickListener != null) {
                        FloatView.this.onClickListener.onClick(v);
                    }
                }
            });
            // A view that already has a parent is dropped instead of being added a second time.
            if (mContext == null || view == null || view.getParent() != null) {
                view = null;
                return;
            }
            windowManager.addView(view, layoutParams);
            // The window is added hidden; showFloat makes it visible.
            view.setVisibility(View.GONE);
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        // Only touches on the icon drive the drag logic, but every event still goes on to the
        // gesture detector.
        if (v.getId() == mSprite.getId()) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    count = 0;
                    x = event.getX();
                    y = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    count++;
                    // The first nine move events after a press are ignored so that small jitter
                    // during a tap does not start a drag; from the tenth on, each one moves the
                    // window.
                    if (count < 10) {
                        break;
                    }
                    isMoveFloat = true;
                    updatePosition();
                    break;
                case MotionEvent.ACTION_UP:
                    // Snapping runs on every release, plain taps included.
                    autoMove();
                    if (isMoveFloat) {
                        // The release of a drag is taken here, so it is no click.
                        isMoveFloat = false;
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return gestureDetector.onTouchEvent(event);

    }


    private void updatePosition() {
        // Turns the finger's screen position into a center-based offset, minus the press point
        // inside the icon, plus half the icon size. For example, width 1080, rawX 900, x 20 and
        // viewWidth 174 give 900 - 540 - 20 + 87 = 427. The y value also subtracts half the status
        // bar height.
        layoutParams.x = (int) rawX - width / 2 - (int) x + viewWidth / 2;
        layoutParams.y = (int) rawY - height / 2 - (int) y + viewHeight / 2 - statusBarHeight / 2;
        windowManager.updateViewLayout(view, layoutParams);
    }

    private void autoMove() {
        // Snaps to whichever side x lies on: zero or less goes to -width/2, anything greater goes
        // to width/2; a width of 1080 gives -540 or 540.
        if (layoutParams.x <= 0) {
            layoutParams.x = -width / 2;
            windowManager.updateViewLayout(view, layoutParams);
        } else if (layoutParams.x > 0) {
            layoutParams.x = width / 2;
            windowManager.updateViewLayout(view, layoutParams);
        }
    }
}
