package com.lib.csmaster.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.api.CSScreenCapturer;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterInitCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.callback.CSMasterUpdateCallback;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterConfig;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.cs.master.utils.BroadCastUtils;
import com.cs.master.utils.JsonParseUtil;
import com.lib.csmaster.utils.CSMasterSaveData;
import com.lib.csmaster.utils.SharedPreferencesUtil;

import org.json.JSONException;

/**
 * The master SDK of the own 9377 platform, the one the game uses. Besides the base's work it
 * answers the init callback and records the calls made on it for TestDialog's report.
 */
public class CSMasterSDK extends CSMasterBaseSDK {
    private static CSMasterSDK instance;
    public CSMasterCallBack<CSMasterGotUserInfo> switchCallback;

    private CSMasterSDK() {
    }

    public static synchronized CSMasterSDK getInstance() {
        if (instance == null) {
            instance = new CSMasterSDK();
        }
        return instance;
    }

    @Override
    public String getChannelName() {
        return "9377";
    }

    @Override
    public String getPlatformVersion() {
        return SDKVERSION;
    }

    @Override
    public boolean hadPlatformQuitUI() {
        return false;
    }

    /**
     * The own platform reads no channel key from sdk.properties.
     */
    @Override
    public String[] getConfigKeys() {
        return new String[0];
    }

    /**
     * Starts this run's call records afresh, then the base's application init.
     */
    @Override
    public void initApplication(Context application, CSMasterConfig masterConfig) {
        SharedPreferencesUtil.clear(application);
        CSMasterApplication.count = 0;
        super.initApplication(application, masterConfig);
    }

    /**
     * The result goes to initCallBack at once. It is a failure when initApplication has not run
     * (the base's permission step needs it) or found no sdk.properties (the base then stopped
     * before its crash handler and activation).
     */
    @Override
    public void initGameActivity(Activity activity, CSMasterInitCallBack initCallBack) {
        record(activity, "initGameActivity");
        if (application == null) {
            initCallBack.onInitFail(CSCODE_INIT_FAIL, CSMSG_INIT_FAIL);
            return;
        }
        super.initGameActivity(activity, initCallBack);
        if (configInfo != null && configInfo.getErrorCode() == 0) {
            initCallBack.onInitSucces(CSCODE_INIT_SUCCESS, CSMSG_INIT_SUCCESS);
        } else {
            initCallBack.onInitFail(CSCODE_INIT_FAIL, CSMSG_INIT_FAIL);
        }
    }

    @Override
    public void login(Context activity, CSMasterCallBack<CSMasterGotUserInfo> loginCallBack) {
        record(activity, "login");
        super.login(activity, loginCallBack);
    }

    /**
     * Also listens on the activity for a switch-login result (BroadCastUtils type 1, sent by the
     * switch-login dialog's page) and hands the account it carries to switchCallback.
     */
    @Override
    public void setFloatViewSwitchAccountListener(Context activity, CSMasterCallBack<CSMasterGotUserInfo> switchAccountCallBack) {
        record(activity, "setFloatViewSwitchAccountListener");
        super.setFloatViewSwitchAccountListener(activity, switchAccountCallBack);
        switchCallback = switchAccountCallBack;
        if (activity instanceof Activity) {
            BroadCastUtils.registerBroadcast((Activity) activity, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getIntExtra("type", 0) != 1 || switchCallback == null) {
                        return;
                    }
                    try {
                        JsonParseUtil.parseLoginResponse(context, intent.getStringExtra("data"), switchCallback);
                    } catch (JSONException e) {
                        switchCallback.onFailed(new CSMasterErrorInfo(-100103, "登录失败"));
                    }
                }
            });
        }
    }

    /**
     * Each submission is kept as record "submitUserInfo" + n, n counting from 0 in this run.
     */
    @Override
    public void submitUserInfo(Context context, CSMasterGameAction gameAction, CSMasterPlatformSubUserInfo platformSubUserInfo) {
        super.submitUserInfo(context, gameAction, platformSubUserInfo);
        SharedPreferencesUtil.saveData(context, "submitUserInfo" + CSMasterApplication.count,
                new CSMasterSaveData("submitUserInfo", gameAction.name(), platformSubUserInfo));
        CSMasterApplication.count++;
    }

    @Override
    public void submitGiftCode(Context context, String codeNum) {
        record(context, "submitGiftCode");
        super.submitGiftCode(context, codeNum);
    }

    @Override
    public void submitUserOnlineTime(Context context, int UserOnlineTime) {
        record(context, "submitUserOnlineTime");
        super.submitUserOnlineTime(context, UserOnlineTime);
    }

    @Override
    public void submitUserOnlineTime(Context context, int UserOnlineTime, int UseId) {
        record(context, "submitUserOnlineTime");
        super.submitUserOnlineTime(context, UserOnlineTime, UseId);
    }

    @Override
    public void quit(Context activity, CSMasterQuitCallBack callBack) {
        record(activity, "quit");
        super.quit(activity, callBack);
    }

    @Override
    public void destroySDK(Context context) {
        record(context, "destroySDK");
        super.destroySDK(context);
    }

    @Override
    public void logout(Context activity, CSMasterCallBack<String> callBack) {
        record(activity, "logout");
        super.logout(activity, callBack);
    }

    @Override
    public void onCheckUpdate(Activity activity, CSMasterUpdateCallback callback) {
        record(activity, "onCheckUpdate");
        super.onCheckUpdate(activity, callback);
    }

    @Override
    public void setScreenCapturer(CSScreenCapturer msg) {
        record(null, "setScreenCapturer");
        super.setScreenCapturer(msg);
    }

    @Override
    public void onCreate(Context activity) {
        record(activity, "onCreate");
        super.onCreate(activity);
    }

    @Override
    public void onStart(Context activity) {
        record(activity, "onStart");
        super.onStart(activity);
    }

    @Override
    public void onResume(Context activity) {
        record(activity, "onResume");
        super.onResume(activity);
    }

    @Override
    public void onPause(Context activity) {
        record(activity, "onPause");
        super.onPause(activity);
    }

    @Override
    public void onStop(Context activity) {
        record(activity, "onStop");
        super.onStop(activity);
    }

    @Override
    public void onDestroy(Context activity) {
        record(activity, "onDestroy");
        super.onDestroy(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        record(activity, "onRequestPermissionsResult");
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Context activity, Intent intent) {
        record(activity, "onNewIntent");
        super.onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        record(null, "onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onActivityResult(Context activity, int requestCode, int resultCode, Intent data) {
        record(activity, "onActivityResult");
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Context activity, Configuration newConfig) {
        record(activity, "onConfigurationChanged");
        super.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onSaveInstanceState(Context activity, Bundle outState) {
        record(activity, "onSaveInstanceState");
        super.onSaveInstanceState(activity, outState);
    }

    /**
     * Calls without a context are recorded through the application or the game activity.
     */
    private void record(Context context, String methodName) {
        Context target = context != null ? context : (application != null ? application : mActivity);
        if (target != null) {
            SharedPreferencesUtil.saveMethodDate(target, methodName);
        }
    }
}
