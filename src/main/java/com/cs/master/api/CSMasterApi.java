/*
 * Declares the SDK's two contracts as nested interfaces. CSMasterPlatformAPI holds the calls a
 * game makes, from application setup through login, pay, role reports and quit, plus forwards of
 * the Activity lifecycle. MasterCSAPI holds the calls that turn a channel's login or order data
 * into user and pay info. Results come back through the callback types rather than return values;
 * only getPlatformId, onGetMemberInfo and hadUserCenter return a value directly.
 */
package com.cs.master.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterInitCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.callback.CSMasterUpdateCallback;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterAdOrderInfo;
import com.cs.master.entity.CSMasterConfig;
import com.cs.master.entity.member.CSMasterMemberInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotAdPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;

import java.util.Map;

public interface CSMasterApi {

    /**
     * Game -> master SDK.
     */
    interface CSMasterPlatformAPI {
        /**
         * Application-level setup with the config; the Activity-level initGameActivity is a
         * separate call.
         */
        void initApplication(Context application, CSMasterConfig masterConfig);

        /**
         * Deprecated; the overload below also takes a callback that is given the init code and
         * message.
         */
        @Deprecated
        void initGameActivity(Activity activity);

        void initGameActivity(Activity activity, CSMasterInitCallBack initCallBack);

        /**
         * The logged-in user arrives through onSuccess, and a failure through onFailed with a
         * CSMasterErrorInfo.
         */
        void login(Context activity, CSMasterCallBack<CSMasterGotUserInfo> loginCallBack);

        /**
         * Registers a callback for account switches from the float view; it carries the same user
         * info type as login.
         */
        void setFloatViewSwitchAccountListener(Context activity, CSMasterCallBack<CSMasterGotUserInfo> switchAccountCallBack);

        /**
         * The pay result comes back as a Bundle through payCallBack.
         */
        void doPayBySDK(Context activity, CSMasterCpPayInfo payInfo, CSMasterCallBack<Bundle> payCallBack);

        void submitGiftCode(Context context, String codeNum);

        /**
         * gameAction names which role event the sub-user info belongs to.
         */
        void submitUserInfo(Context context, CSMasterGameAction gameAction, CSMasterPlatformSubUserInfo platformSubUserInfo);

        void payAnalytics(Context context, String payRmbNum, String frequencyTypeStartDate);

        void submitUserOnlineTime(Context context, int userOnlineTime);

        /**
         * Same as the overload above, plus a total online time next to the current one.
         */
        void submitUserOnlineTime(Context context, int userOnlineTime, int totalOnlineTime);

        void showFloatDialog();

        /**
         * Ends through CSMasterQuitCallBack with either quit or cancel.
         */
        void quit(Context activity, CSMasterQuitCallBack callBack);

        void destroySDK(Context context);

        String getPlatformId(Context context);

        void logout(Context activity, CSMasterCallBack<String> callBack);

        /**
         * Reports only whether an update exists, through checkFinish.
         */
        void onCheckUpdate(Activity activity, CSMasterUpdateCallback callback);

        /**
         * Returns the member info directly, with no callback.
         */
        CSMasterMemberInfo onGetMemberInfo(Context activity);

        void onUserCenter(CSMasterCallBack<String> callBack);

        boolean hadUserCenter();

        /**
         * From here to onUserLeaveHint the methods forward the game Activity's lifecycle and
         * system callbacks; most of them take the Activity typed as a Context.
         */
        void onCreate(Context activity);

        void onStart(Context activity);

        void onResume(Context activity);

        void onPause(Context activity);

        void onStop(Context activity);

        void onRestart(Context activity);

        void onDestroy(Context activity);

        void onNewIntent(Context activity, Intent intent);

        void onActivityResult(Context activity, int requestCode, int resultCode, Intent data);

        void onConfigurationChanged(Context activity, Configuration newConfig);

        void onSaveInstanceState(Context activity, Bundle outState);

        void onWindowFocusChanged(boolean hasFocus);

        void onUserLeaveHint();

        /**
         * Takes the Activity itself and the permission arrays as Android passes them.
         */
        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        void onGetQQMemberUI(String avatarURL);

        void showPage(String type, String httpUtil);

        /**
         * Hands over the game's CSScreenCapturer, the source of screen pictures.
         */
        void setScreenCapturer(CSScreenCapturer capturer);

        void openTapTapReview(Activity activity);
    }

    /**
     * Master SDK -> CS server, for channel SDKs built on CSMasterBaseSDK.
     */
    interface MasterCSAPI {
        /**
         * The overloads differ only in what they add: a userInfoMap, a channelRealName, or both.
         * The V3 form takes the real name without the map.
         */
        void onGotUserInfo(Context activity, String channel, Map<String, String> loginData, CSMasterCallBack<CSMasterGotUserInfo> callBack);

        void onGotUserInfo(Context activity, String channel, Map<String, String> loginData, Map<String, String> userInfoMap, CSMasterCallBack<CSMasterGotUserInfo> callBack);

        void onGotUserInfoNewChannel(Context activity, String channel, Map<String, String> loginData, String channelRealName, CSMasterCallBack<CSMasterGotUserInfo> callBack);

        void onGotUserInfoNewChannel(Context activity, String channel, Map<String, String> loginData, Map<String, String> userInfoMap, String channelRealName, CSMasterCallBack<CSMasterGotUserInfo> callBack);

        void onGotUserInfoV3(Context activity, String channel, Map<String, String> loginData, String channelRealName, CSMasterCallBack<CSMasterGotUserInfo> callBack);

        /**
         * The order calls follow the same scheme; the NewChannel and V3 forms also take a userId.
         */
        void onGotOrderInfo(Context activity, String channel, CSMasterCpPayInfo payInfo, Map<String, Object> params, CSMasterCallBack<CSMasterGotPayInfo> callBack);

        void onGotOrderInfoNewChannel(Context activity, String channel, CSMasterCpPayInfo payInfo, Map<String, Object> params, String channelRealName, String userId, CSMasterCallBack<CSMasterGotPayInfo> callBack);

        void onGotOrderInfoV3(Context activity, String channel, CSMasterCpPayInfo payInfo, Map<String, Object> params, String channelRealName, String userId, CSMasterCallBack<CSMasterGotPayInfo> callBack);

        /**
         * The ad-pay calls take a CSMasterAdOrderInfo in place of a pay info and answer with
         * CSMasterGotAdPayInfo.
         */
        void onGotOrderInfoOfAdPay(Context activity, CSMasterAdOrderInfo adInfo, CSMasterCallBack<CSMasterGotAdPayInfo> callBack);

        void onGot9377AdPayOrder(Context activity, String channel, CSMasterAdOrderInfo adInfo, CSMasterCallBack<CSMasterGotAdPayInfo> callBack);
    }
}
