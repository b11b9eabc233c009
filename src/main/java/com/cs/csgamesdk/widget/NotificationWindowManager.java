/*
 * show inflates cs_notification_window, wires its two click targets and adds it to the Activity's
 * window manager as a full-width window at the top that takes no focus. A main-thread Handler then
 * posts autoClose after AUTO_CLOSE_DELAY. Every ending goes through close: the close button, a
 * link tap, the timeout, or a failed show. The closed flag makes close run only once; it cancels
 * the timer, removes the view and calls the listener. closed is set and never cleared, so after
 * the first close any later close does nothing.
 */
package com.cs.csgamesdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cs.csgamesdk.util.Logger;
import com.cs.csgamesdk.util.ResourceUtil;

/**
 * The login notice: a scrolling line at the top of the game's window (touches outside it still
 * reach the game). Tapping the text opens its link, if any; it closes on its close button, on the
 * tap, or by itself after 10 s, and then tells the listener once.
 */
public class NotificationWindowManager {
    private static final String TAG = "NotificationWindow";
    private static final long AUTO_CLOSE_DELAY = 10000;

    private final Context mContext;
    /**
     * Bound to the main looper, so autoClose runs on the UI thread whichever thread calls show.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WindowManager mWindowManager;
    private View mView;
    private notificationViewCloseListener mListener;
    private boolean closed = false;

    public interface notificationViewCloseListener {
        void onViewCloseCallBack();
    }

    private final Runnable autoClose = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public NotificationWindowManager(Context context) {
        mContext = context;
    }

    public void show(String message, final String link, String id, notificationViewCloseListener listener) {
        // Stored before the checks, so a notice that cannot be shown still reports its close.
        mListener = listener;
        Logger.d(TAG, "show notice id=" + id);
        // Only an Activity that is not finishing is used. Otherwise show ends at once through
        // close, which still calls the listener.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            close();
            return;
        }
        mView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "cs_notification_window"), null, false);
        TextView tvMessage = mView.findViewById(ResourceUtil.getId(mContext, "tv_notification_message"));
        View close = mView.findViewById(ResourceUtil.getId(mContext, "tv_notification_close"));
        tvMessage.setText(message);
        // A marquee line scrolls only while selected.
        tvMessage.setSelected(true);
        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null or empty link the tap does nothing, not even close. A link that no
                // app can open is only printed, and the notice closes anyway.
                if (!TextUtils.isEmpty(link)) {
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    close();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // FLAG_NOT_FOCUSABLE leaves key input with the game, and FLAG_NOT_TOUCH_MODAL sends
        // touches outside the view on to the windows behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        try {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.addView(mView, params);
        } catch (Exception e) {
            e.printStackTrace();
            // mView is cleared before close, so close does not try to remove a view that was never
            // added.
            mView = null;
            close();
            return;
        }
        // The timer starts only after the view is in place.
        mHandler.postDelayed(autoClose, AUTO_CLOSE_DELAY);
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        // Cancels the timeout, so an early close leaves nothing pending on the Handler.
        mHandler.removeCallbacks(autoClose);
        if (mWindowManager != null && mView != null) {
            try {
                // removeViewImmediate takes the view off before it returns. A failure is only
                // printed, and the notice still counts as closed.
                mWindowManager.removeViewImmediate(mView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mView = null;
        }
        if (mListener != null) {
            mListener.onViewCloseCallBack();
        }
    }
}
