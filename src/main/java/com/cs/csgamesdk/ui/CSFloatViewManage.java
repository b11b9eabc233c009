/*
 * Opens and closes the SDK's floating-window screen, picking the portrait or landscape activity
 * from the current orientation of CSGameSDK.mContext. showFloatDialog hides the small float menu,
 * sets CSGameSDK.isCSFloatDialogShowing and starts the activity. closeFloatDialog clears that
 * flag, hides the menu and closes the activities tracked by CSActivityManager. getActivity returns
 * the mContext static of whichever activity class matches the orientation at call time.
 */
package com.cs.csgamesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.WebViewPreloadManager;
import com.cs.csgamesdk.widget.FloatMenuManager;
import com.cs.csgamesdk.widget.floatview.CSActivityManager;
import com.cs.csgamesdk.widget.floatview.CSFloatViewActivity;
import com.cs.csgamesdk.widget.floatview.CSFloatViewLandscapeActivity;

public class CSFloatViewManage {

    private static final String TAG = CSFloatViewManage.class.getSimpleName();

    public static String floatViewUrl_debug = "https://h5-sdk-test.example/sdkindex";
    public static String floatViewUrl = "https://h5-sdk.example/sdkindex";

    /**
     * Returns floatViewUrl; floatViewUrl_debug is not read by this method.
     */
    public static String getSdkFloatViewIndex() {
        return floatViewUrl;
    }

    public static void showFloatDialog(Context context) {
        // 隐藏小浮标
        FloatMenuManager.getInstance().hideFloatMenu();
        CSGameSDK.isCSFloatDialogShowing = true;
        openFloatActivity();
    }

    public static void closeFloatDialog() {
        Log.e("CSFloatDialog", "----------closeFloatDialog");
        CSGameSDK.isCSFloatDialogShowing = false;
        FloatMenuManager.getInstance().hideFloatMenu();
        CSActivityManager.getInstance().closeAllActivities();
    }


    /**
     * 打开悬浮窗页面
     */
    static void openFloatActivity() {

        // 横竖屏控制
        int orientation = CommonUtil.getScreenDirection(CSGameSDK.mContext);//获取当前屏幕的方向
        Log.e(TAG, (orientation == Configuration.ORIENTATION_PORTRAIT) ? "当前 竖屏" : "横屏");

        try {
            Intent intent = new Intent();
            // Any orientation other than portrait opens the landscape activity.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                intent.setClass(CSGameSDK.mContext, CSFloatViewActivity.class);
            } else {
                intent.setClass(CSGameSDK.mContext, CSFloatViewLandscapeActivity.class);
            }
            // SINGLE_TOP reuses the activity instead of stacking a second copy when it is already
            // on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            CSGameSDK.mContext.startActivity(intent);
            // Set only when startActivity returns without throwing; an exception skips both this
            // flag and hiding the loading view.
            CSGameSDK.isFirstOpenFV = true;
            WebViewPreloadManager.getWebViewPre().hideCustomLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Activity getActivity() {
        int orientation = CommonUtil.getScreenDirection(CSGameSDK.mContext);//获取当前屏幕的方向
        Log.e(TAG, (orientation == Configuration.ORIENTATION_PORTRAIT) ? "当前 竖屏" : "横屏");
        // The result follows the orientation at call time, so after a rotation it names the other
        // activity class's static.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            return CSFloatViewActivity.mContext;
        return CSFloatViewLandscapeActivity.mContext;
    }

}
