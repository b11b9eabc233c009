/*
 * Shows and hides one floating ball view for a logged-in player. showFloatMenu posts to the menu
 * endpoint and sets the shared red-point flag on CSGameSDK. Every outcome then leads to
 * showFloatMenuWithIcon, which posts to the skin endpoint and builds the ball with a custom image
 * if one comes back, or the default ball otherwise. mfloatBallView is the shared state: non-null
 * means a ball exists, hideFloatMenu hides it and resets it to null, and switchFloatMenu toggles
 * between the two.
 */
package com.cs.csgamesdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.cs.csgamesdk.http.bean.CSMenuBean;
import com.cs.csgamesdk.http.utils.CSAccessTokenManager;
import com.cs.csgamesdk.http.utils.CSGameSDKMasterNoChangeDomainAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.ui.CSFloatBallView;
import com.cs.csgamesdk.util.DevicesUtil;
import com.cs.csgamesdk.util.Logger;
import com.cs.csgamesdk.util.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FloatMenuManager {
    private static final String TAG = FloatMenuManager.class.getSimpleName();
    /**
     * Lazily created single instance, handed out by getInstance.
     */
    private static FloatMenuManager mFloatMenuManager = null;
    private boolean register = false;
    /**
     * Null means no ball is shown. Every creation site checks for null first, so a late response
     * never replaces a ball that already exists.
     */
    private CSFloatBallView mfloatBallView;

    private FloatMenuManager() {
    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static FloatMenuManager getInstance() {
        if (mFloatMenuManager == null) {
            synchronized (FloatMenuManager.class) {
                if (mFloatMenuManager == null) {
                    mFloatMenuManager = new FloatMenuManager();
                }
            }

        }
        return mFloatMenuManager;
    }


    public void showFloatMenu(final Context context) {
        // The preference defaults to true when unset, so the ball shows unless it was stored as
        // false. It is read through CSGameSDK.mContext, not the context passed in.
        boolean isHideFloatMenu = (boolean) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "is_hide_float_menu", true);
        Log.e(TAG, "----------showFloatMenu isHideFloatMenu:" + isHideFloatMenu);
        if (!isHideFloatMenu) {
            return;
        }
        Logger.e(TAG, "---showFloatMenu-----------");
        if (CSGameSDK.isLogined) {
            // The request is made only while no ball exists, so calling this again while the ball
            // is shown does nothing.
            if (mfloatBallView == null) {
                Map<String, Object> params = new HashMap<>();
                params.put("game_id", CSGameSDK.mGameParams.getGameId());
                params.put("username", CSGameSDK.userName);
                // The token comes from CSAccessTokenManager here, while the skin request reads the
                // stored jwt_token preference.
                params.put("access_token", CSAccessTokenManager.getToken(context));
                // The public device data is merged last, so any of its keys that match the ones
                // above overwrite them.
                params.putAll(DevicesUtil.getpublicData(context));

                CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(context, "/v2/sdk/menu", params, null, false, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            if (!TextUtils.isEmpty(response)) {
                                CSMenuBean data = JSON.parseObject(response, CSMenuBean.class);
                                if (data.getCode() == 1) {//成功
                                    Log.e(TAG, " code :" + data.getCode() + " , msg：" + data.getMsg());
                                    List<CSMenuBean.FloatMenuData> menuList = data.getData();
                                    // The first entry whose red-point value is "1" wins: it sets
                                    // the flag and returns, which skips the reset below. For
                                    // example, with entries "0", "1", "0" the loop stops at the
                                    // second.
                                    for (CSMenuBean.FloatMenuData menu : menuList) {
                                        Log.e(TAG, " 遍历 getShowRedPoint:" + menu.getShowRedPoint() + " , getName：" + menu.getName());
                                        if ("1".equals(menu.getShowRedPoint())) {
                                            CSGameSDK.showRedPoint = true;
                                            showFloatMenuWithIcon(context);
                                            return;
                                        }
                                    }

                                    // Reached when no entry had "1", including an empty list. A
                                    // null list throws inside the loop and is caught below with
                                    // the same result.
                                    CSGameSDK.showRedPoint = false;
                                    showFloatMenuWithIcon(context);


                                } else {
                                    CSGameSDK.showRedPoint = false;
                                    showFloatMenuWithIcon(context);
                                }
                            } else {
                                CSGameSDK.showRedPoint = false;
                                showFloatMenuWithIcon(context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse and other errors take the same fallback, so the ball still
                            // appears, just without the red point.
                            CSGameSDK.showRedPoint = false;
                            showFloatMenuWithIcon(context);
                        } catch (Exception e) {
                            CSGameSDK.showRedPoint = false;
                            showFloatMenuWithIcon(context);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling also shows the ball, so every outcome of the menu request
                        // leads on to the skin request.
                        CSGameSDK.showRedPoint = false;
                        showFloatMenuWithIcon(context);
                    }

                });


            }
        }
    }

    private void showFloatMenuWithIcon(final Context context) {
        // Repeats the existence guard, because this method is only reached asynchronously after
        // the menu request.
        if (mfloatBallView != null){
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("game_id", CSGameSDK.mGameParams.getGameId());
        params.put("username", CSGameSDK.userName);
        // An empty string is sent when no jwt_token is stored.
        params.put("access_token", SharedPreferenceUtil.getPreference(context, "jwt_token", ""));

        params.putAll(DevicesUtil.getpublicData(context));

        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(context, "/v2/sdk/skinCustom", params, null, false, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // code 为 1 表示成功,其他为失败
                    if (1== jsonObject.optInt("code")){
                        String data = jsonObject.optString("data");
                        // The data field is parsed as a second JSON object. If data is missing,
                        // optString gives "", new JSONObject("") throws, and the catch below
                        // builds the default ball.
                        String floating_image = new JSONObject(data).optString("floating_image");
                        // With no custom image the default ball is used, unless a ball already
                        // exists.
                        if (TextUtils.isEmpty(floating_image)){
                            if (mfloatBallView == null){
                                mfloatBallView = new CSFloatBallView(context);
                            }
                        }else {
                            if (mfloatBallView == null){
                                mfloatBallView = new CSFloatBallView(context, floating_image);
                            }
                        }
                    }else {
                        // Any code other than 1 falls back to the default ball.
                        if (mfloatBallView == null){
                            mfloatBallView = new CSFloatBallView(context);
                        }
                    }

                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON also ends in the default ball, so a failed skin lookup never
                    // leaves the player without a ball.
                    if (mfloatBallView == null){
                        mfloatBallView = new CSFloatBallView(context);
                    }
                }

            }

            @Override
            public void onCancel() {
                // A cancelled skin request likewise builds the default ball.
                if (mfloatBallView == null){
                    mfloatBallView = new CSFloatBallView(context);
                }
            }

        });

    }


    /**
     * This works only while logged in. It clears the dialog-showing flag, hides the view, then
     * resets the reference to null so that the next showFloatMenu makes both requests again.
     */
    public void hideFloatMenu() {
        Log.e(TAG, "----------hideFloatMenu:" + CSGameSDK.isLogined);
        if (CSGameSDK.isLogined) {
            Log.e(TAG, "----------hideFloatMenu:" + CSGameSDK.isLogined + " , mfloatBallView ==" + (mfloatBallView != null ? "!==null" : "null"));
            if (mfloatBallView != null) {
                CSGameSDK.isCSFloatDialogShowing = false;
                mfloatBallView.hideFloatView();
                mfloatBallView = null;
            }
        }
    }

    /**
     * 优惠卷到账显示
     */
    public void ShowFloatViewCouponMsg(){
        Log.e(TAG, "----------ShowFloatViewCouponMsg:" + CSGameSDK.isLogined);
        if (CSGameSDK.isLogined) {
            Log.e(TAG, "----------ShowFloatViewCouponMsg:" + CSGameSDK.isLogined + " , mfloatBallView ==" + (mfloatBallView != null ? "!==null" : "null"));
            if (mfloatBallView != null) {
                // Forwarded only when a ball exists. Otherwise the call is dropped, not queued.
                mfloatBallView.ShowFloatViewCouponMsg();
            }
        }
    }

    /**
     * 活动通知小红点的显示
     */
    public void showNewTipsOfActivity(String tagMsg){
        Log.e(TAG, "----------showNewTipsOfActivity:" + CSGameSDK.isLogined);
        if (CSGameSDK.isLogined) {
            Log.e(TAG, "----------showNewTipsOfActivity:" + CSGameSDK.isLogined + " , mfloatBallView ==" + (mfloatBallView != null ? "!==null" : "null"));
            if (mfloatBallView != null) {
                // tagMsg is passed through unchanged. Like the coupon call, it is ignored when no
                // ball is shown.
                mfloatBallView.newTipsOfActivity(tagMsg);
            }
        }

    }


    /**
     * This toggles on whether the ball reference is null. Showing still obeys the hide preference
     * and is asynchronous, so the ball appears only after both requests finish.
     */
    public void switchFloatMenu(Context context) {
        if (CSGameSDK.isLogined) {
            if (mfloatBallView == null) {
                showFloatMenu(context);
            } else {
                hideFloatMenu();

            }
        }
    }


    /**
     * Only stores the value. No other method shown here reads it.
     */
    public void setRegister(boolean register) {
        this.register = register;
    }
}
