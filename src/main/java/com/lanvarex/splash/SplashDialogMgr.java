/*
 * A process-wide singleton that owns one SplashDialog and forwards calls to it. init must run
 * first to create the dialog, and every other call is ignored while no dialog exists. Colour
 * strings are parsed with Color.parseColor, and parse failures are logged rather than thrown.
 */
package com.lanvarex.splash;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

public class SplashDialogMgr {

    private SplashDialog mSplashDialog = null;
    private static SplashDialogMgr instance;

    private Context ctx;

    private static final String TAG = "SplashDialogMgr";

    // 单例模式
    public static SplashDialogMgr ins(){
        if ( instance == null ){
            synchronized( SplashDialogMgr.class ){
                if ( instance == null ){
                    // Creation is double-checked inside the class lock, so concurrent first calls
                    // yield one instance.
                    instance = new SplashDialogMgr();
                }
            }
        }
        return instance;
    }

    public void init( Context context){
        ctx = context;
        // Later init calls replace ctx but keep the dialog built with the first context.
        if (mSplashDialog == null) {
            mSplashDialog = new SplashDialog(ctx);
        }
    }

    public void showWithPercent( double percent){
        // Reuses the stored context, so init(Context) must have been called before.
        init(ctx);
        showSplash();
        setPercent(percent);
    }

    // 显示Splash，已显示时重新开始Spinner动画
    public void showSplash() {
        if (mSplashDialog == null ){
            return;
        }
        if ( !mSplashDialog.isShowing() ) {
            mSplashDialog.showSplash();
        } else {
            mSplashDialog.startSpinner();
        }
    }

    public void hideSplash(){
        if ( mSplashDialog != null ){
            // Goes through the dialog's minimum-show-time check, while destroySplash below closes
            // it directly.
            mSplashDialog.dismissSplash();
        }
    }

    public void destroySplash(){
        if ( mSplashDialog != null && mSplashDialog.isShowing() ){
            mSplashDialog.dismiss();
        }
    }

    public void setFontColor( String colorStr ){
        if ( mSplashDialog != null ){
            try {
                mSplashDialog.setFontColor( Color.parseColor( colorStr ) );
            } catch ( Exception e ) {
                Log.e( TAG, "setFontColor error: " + e.getMessage() );
            }
        }
    }

    public void showTips( String code ){
        if ( mSplashDialog != null ){
            mSplashDialog.showTips( code );
        }
    }

    public void bgColor( String colorStr ){
        if ( mSplashDialog != null ){
            try {
                mSplashDialog.setBackgroundColor( Color.parseColor( colorStr ) );
            } catch ( Exception e ) {
                Log.e( TAG, "bgColor error: " + e.getMessage() );
            }
        }
    }

    public void setPercent( double progress ){
        if ( mSplashDialog != null ) {
            // The cast truncates toward zero, so 45.9 becomes 45.
            mSplashDialog.setPercent( (int) progress );
        }
    }

    public void showTextInfo( boolean visible ){
        if ( mSplashDialog != null ) {
            mSplashDialog.showTextInfo( visible );
        }
    }
}
