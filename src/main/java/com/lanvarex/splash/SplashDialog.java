/*
 * A full-screen, portrait loading dialog that ignores the back key and shows a rotating spinner
 * and one line of tip text with an optional percentage. The constructor sets the window flags.
 * showSplash hides the system bars and shows the dialog, which runs onCreate and binds the views,
 * then starts a main-looper handler tick. Each tick (message 0) redraws the text through
 * setPercent, advances the tip index and reschedules itself one second later. dismissSplash posts
 * message 1, which stops the tick and the spinner and closes the dialog; view setters do nothing
 * until onCreate has run.
 */
package com.lanvarex.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.taptap.sdk.R;

/**
 * Dialog实现的自定义Splash
 */
public class SplashDialog extends Dialog
{
    /**
     * 标识
     */
    public static final String TAG = "SplashDialog";
    /**
     * 上下文环境
     */
    private Context mContext;
    /**
     * 最少显示时间
     */
    private long mleastShowTime = 0;
    /**
     * Wall-clock time of the last showSplash call, which dismissSplash uses to measure how long
     * the dialog has been up.
     */
    private long mStartTime;

    private TextView mTipsView;
    private View mLayout;
    private ImageView mSpinnerView;
    /**
     * Index into mTips of the tip to show; the tick advances it and setPercent wraps it to 0 once
     * it reaches mTips.length.
     */
    private int mIndex = 0;
    /**
     * Last percent shown, clamped above at 100; a negative value hides the "(n%)" suffix.
     */
    private int mPercent = 0;
    /**
     * String resource ids cycled by the tick; showTips replaces them with a single error id, so
     * from then on the same message is redrawn each second.
     */
    private int[] mTips = new int[] { R.string.tips0, R.string.tips1, R.string.tips2 };
    private int mFontColor;
    Handler mSplashHandler = new Handler( Looper.getMainLooper() ) {

        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage( msg );
            // Message 0 is the one-second text tick and message 1 is the close request. With three
            // tips, the ticks show tips0, tips1 and tips2, then mIndex becomes 3 and setPercent
            // wraps it back to tips0.
            switch( msg.what ){
                case 0:
                    // Drops any pending tick first, so repeated sends of message 0 leave only one
                    // tick scheduled.
                    removeMessages( 0 );
                    setPercent(mPercent);
                    mIndex++;
                    sendEmptyMessageDelayed( 0 , 1000 );break;
                case 1:
                    removeMessages(0);
                    removeMessages(1); // 停止消息
                    stopSpinner();
                    dismiss();
            }
        }
    };

    /**
     * 构造方法
     */
    public SplashDialog(Context context)
    {
        super(context, R.style.Splash);
        mContext = context;

        if (getWindow() != null) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            getWindow().setAttributes(attrs);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //android 9
            // 状态栏透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 允许内容延伸到短边的刘海区
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // On Android 9 and later the content may extend into the display cutout on the short
            // edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes( lp );
        }
        // 设置全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 绘制系统栏背景
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
        // 设置 底部全面屏留下空白以黑色填充问题
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * 设置提示框信息
     */
    public void showTips(String tipsCode)
    {
        // Views exist only after onCreate, so a call made before the dialog is first shown is
        // ignored.
        if (null == mTipsView) {
            return;
        }

        // Unknown codes leave the current tips and text unchanged. The next tick redraws the
        // chosen id, adding the percent suffix unless the percent is negative.
        switch (tipsCode) {
            case "DownloadError":
                mTips = new int[] { R.string.download_error };
                mTipsView.setText(mContext.getString(mTips[0]));
                break;
            case "NetworkError":
                mTips = new int[] { R.string.network_error };
                mTipsView.setText(mContext.getString(mTips[0]));
                break;
            case "ParseJsonError":
                mTips = new int[] { R.string.parse_json_error };
                mTipsView.setText(mContext.getString(mTips[0]));
                break;
            case "InternalError":
                mTips = new int[] { R.string.internal_error };
                mTipsView.setText(mContext.getString(mTips[0]));
                break;
        }
    }

    /**
     * 设置提示文本百分比
     */
    public void setPercent(int percent)
    {
        mPercent = percent;
        // For example, setPercent(130) shows "(100%)".
        if(mPercent > 100){
            mPercent = 100;
        }

        if (null == mTipsView) {
            return;
        }

        // Wrapping here covers both normal cycling and mTips shrinking to one entry after
        // showTips.
        if (mTips.length > 0) {
            if (mIndex >= mTips.length) {
                mIndex = 0;
            }

            // A percent of -1 shows the tip alone, while 42 shows the tip followed by "(42%)".
            if (mPercent < 0) {
                mTipsView.setText(mContext.getString(mTips[mIndex]));
            } else {
                mTipsView.setText(mContext.getString(mTips[mIndex]) + "(" + mPercent + "%)");
            }
        }
    }

    public void setFontColor(int color)
    {
        if (null != mTipsView) {
            mTipsView.setTextColor(color);
        }
    }

    public void setBackgroundColor(int color)
    {
        if (null != mLayout) {
            mLayout.setBackgroundColor(color);
        }
    }

    public void showTextInfo(boolean show)
    {
        if (null != mTipsView) {
            if (show) {
                mTipsView.setVisibility(View.VISIBLE);
            } else {
                mTipsView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 显示
     */
    public void showSplash()
    {
        // The system bars are hidden before show(), so the first frame is already immersive.
        hideNavigationBar(); //隐藏导航栏
        // The first show() triggers onCreate, which binds the views and starts the spinner;
        // startSpinner below restarts it.
        show();
        startSpinner();
        mStartTime = System.currentTimeMillis();
        // Starts the tick at once; mStartTime must be set before dismissSplash reads it.
        mSplashHandler.sendEmptyMessage(0);
    }

    /**
     * 重写方法
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Restarts the spinner when the dialog regains focus, such as after another window on top
        // of it closes.
        if (hasFocus && isShowing()) {
            startSpinner();
        }
    }

    /**
     * 重写方法
     */
    @Override
    public void dismiss()
    {
        // Also ends the one-second tick, however the dialog is closed.
        mSplashHandler.removeMessages(0);
        stopSpinner();
        super.dismiss();
    }

    // -----------------------------------------
    // | 逻辑方法
    // -----------------------------------------
    /**
     * 隐藏Splash
     */
    public void dismissSplash()
    {
        long showTime = System.currentTimeMillis() - mStartTime;
        // mleastShowTime is in seconds. At its initial 0 the close is posted at once; if it were 2
        // with 500 ms elapsed, the close would be delayed by 1500 ms.
        if (showTime >= mleastShowTime * 1000) {
            Log.d(TAG, "SplashDialog >= 1s " + showTime);
            mSplashHandler.sendEmptyMessage(1);
        } else {
            Log.d(TAG, "SplashDialog < 1s " + showTime);
            mSplashHandler.sendEmptyMessageDelayed(1, mleastShowTime * 1000 - showTime);
        }
    }

    /**
     * 重写方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(
            R.layout.splash_dialog
        ); //请尝试修改Splash的样式和布局用以自定义你的Splash风格。需要是的修改值和id映射的键名需要一致。
        mTipsView = findViewById(R.id.tipsView);
        mLayout = findViewById(R.id.layout);
        mSpinnerView = findViewById(R.id.loadingSpinner);
        // The tip text starts hidden until showTextInfo(true) is called.
        mTipsView.setVisibility(View.INVISIBLE);
        startSpinner();
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event ){

        // Consumes the back key so the user cannot close the splash; all other keys go through
        // normal handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 开始Spinner动画
     */
    public void startSpinner()
    {
        if (null == mSpinnerView) {
            return;
        }

        // Clearing first makes a repeated call restart the rotation rather than stack animations.
        mSpinnerView.clearAnimation();
        mSpinnerView.startAnimation( AnimationUtils.loadAnimation( mContext, R.anim.splash_spinner_rotate ) );
        mSpinnerView.setVisibility( View.VISIBLE );
    }

    /**
     * 停止Spinner动画
     */
    private void stopSpinner()
    {
        if (null == mSpinnerView) {
            return;
        }

        mSpinnerView.clearAnimation();
    }

    private void hideNavigationBar() {
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Immersive sticky mode lets system bars that are swiped in hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
