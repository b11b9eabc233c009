/*
 * Adapts the master SDK layer to the platform SDK CSGameSDK: each override does the base's work
 * and then the matching platform call, and turns the platform's answers into the callbacks the
 * game passed in. One instance is shared through getInstance. initApplication must run before
 * initGameActivity, and login, pay and switch-account answers go through callback fields held by
 * the base or by this class. Almost every call is also saved by record under its method name, and
 * role submissions are saved in full under numbered keys; initApplication clears all these records
 * at the start of each run.
 */
package com.lib.csmaster.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.cs.csgamesdk.entity.CSGamePayInfo;
import com.cs.csgamesdk.entity.Entrydata;
import com.cs.csgamesdk.http.response.LoginResponse;
import com.cs.csgamesdk.sdk.CSCallback;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.api.CSScreenCapturer;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterInitCallBack;
import com.cs.master.callback.CSMasterQuitCallBack;
import com.cs.master.callback.CSMasterUpdateCallback;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterConfig;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterGotPayInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.cs.master.utils.BroadCastUtils;
import com.cs.master.utils.JsonParseUtil;
import com.cs.master.utils.SharedPreferenceUtil;
import com.lib.csmaster.utils.CSMasterSaveData;
import com.lib.csmaster.utils.SharedPreferencesUtil;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * The master SDK of the own 9377 platform, the one the game uses. Besides the base's work it
 * answers the init callback, goes to the platform SDK (CSGameSDK) for init, login, pay, role
 * report, online time, logout and quit, and records the calls made on it for TestDialog's report.
 */
public class CSMasterSDK extends CSMasterBaseSDK {
    /**
     * Created lazily; getInstance is synchronized, so two threads cannot build two instances.
     */
    private static CSMasterSDK instance;
    /**
     * The latest switch-account callback; the platform's logout listener and the switch broadcast
     * receiver both read it when they fire, so a later setFloatViewSwitchAccountListener redirects
     * both.
     */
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
        return true;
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
        // Records are cleared before the base init, so this run's first recorded call lands in an
        // empty store; count restarts at 0, so submission keys start at submitUserInfo0.
        SharedPreferencesUtil.clear(application);
        CSMasterApplication.count = 0;
        super.initApplication(application, masterConfig);
    }

    /**
     * It is a failure at once when initApplication has not run (the base's permission step needs
     * it) or found no sdk.properties (the base then stopped before its crash handler and
     * activation). Otherwise the platform SDK is initialised with the activity, and the result goes
     * to initCallBack when the platform lets the game go on. The platform's logout reaches
     * switchCallback as code -1000103.
     */
    @Override
    public void initGameActivity(Activity activity, final CSMasterInitCallBack initCallBack) {
        // Recorded before any check, so failed attempts are listed too.
        record(activity, "initGameActivity");
        if (application == null) {
            initCallBack.onInitFail(CSCODE_INIT_FAIL, CSMSG_INIT_FAIL);
            return;
        }
        super.initGameActivity(activity, initCallBack);
        if (configInfo == null || configInfo.getErrorCode() != 0) {
            initCallBack.onInitFail(CSCODE_INIT_FAIL, CSMSG_INIT_FAIL);
            return;
        }
        // The logout listener is set before the platform init; when a logout comes it goes to
        // whatever switchCallback holds then, and is dropped when that is null.
        CSGameSDK.defaultSDK().setLogoutListener(new CSGameSDK.OnLogoutListener() {
            @Override
            public void onLogout() {
                if (switchCallback != null) {
                    switchCallback.onFailed(new CSMasterErrorInfo(-1000103, "账号已退出"));
                }
            }
        });
        CSGameSDK.defaultSDK().init(activity, new CSCallback<String>() {
            @Override
            public void onSuccess(int code, String data) {
                initCallBack.onInitSucces(CSCODE_INIT_SUCCESS, CSMSG_INIT_SUCCESS);
            }

            @Override
            public void onFailure() {
                initCallBack.onInitFail(CSCODE_INIT_FAIL, CSMSG_INIT_FAIL);
            }
        });
    }

    /**
     * The platform's login; its user (id, name, session token) is then verified as a channel-9377
     * login, whose answer goes to loginCallBack. The platform token is kept where the master
     * layer's requests read it.
     */
    @Override
    public void login(final Context activity, CSMasterCallBack<CSMasterGotUserInfo> loginCallBack) {
        record(activity, "login");
        // super.login runs first; the platform's answers use the loginCallBack field, not the
        // parameter, so they reach whatever callback that field holds when the answer comes.
        super.login(activity, loginCallBack);
        CSGameSDK.defaultSDK().login(activity, new CSCallback<LoginResponse>() {
            @Override
            public void onSuccess(int code, LoginResponse response) {
                SharedPreferenceUtil.savePreference(activity, "cs9_jwt_token", response.getJwt_token());
                Map<String, String> loginData = new HashMap<>();
                loginData.put("user_id", response.getUser_id());
                loginData.put("username", response.getUsername());
                loginData.put("token", response.getToken());
                // The channel name ties this verify request to this platform; user_id, username
                // and token are the keys it sends.
                onGotUserInfo(activity, getChannelName(), loginData, CSMasterSDK.this.loginCallBack);
            }

            @Override
            public void onFailure() {
                // Any platform login failure becomes code -100103 with a fixed message.
                CSMasterSDK.this.loginCallBack.onFailed(new CSMasterErrorInfo(-100103, "登录失败"));
            }
        });
    }

    /**
     * The channel-9377 order, then the platform's pay page for it; the page's result goes to
     * payCallBack: the order id under "key_order_id", or a failure.
     */
    @Override
    public void doPayBySDK(final Context activity, final CSMasterCpPayInfo payInfo, CSMasterCallBack<Bundle> payCallBack) {
        record(activity, "doPayBySDK");
        super.doPayBySDK(activity, payInfo, payCallBack);
        // No extra order parameters are passed; the order arrives in this anonymous callback, and
        // payCallBack hears only the end result.
        onGotOrderInfo(activity, getChannelName(), payInfo, new HashMap<String, Object>(), new CSMasterCallBack<CSMasterGotPayInfo>() {
            @Override
            public void onSuccess(final CSMasterGotPayInfo order) {
                CSGamePayInfo info = new CSGamePayInfo();
                // User id and game id are read from CSGameSDK's static fields at pay time; the
                // rest comes from the game's payInfo.
                info.setUserId(CSGameSDK.userId);
                info.setUserName(payInfo.getCpUserInfo().getUserName());
                info.setTotal_fee(payInfo.getAmount());
                info.setGameID(CSGameSDK.mGameParams.getGameId());
                info.setServer(payInfo.getZoneId());
                info.setServer_name(payInfo.getZoneName());
                // The master order id is handed to the platform as extra_info.
                info.setExtra_info(order.getOrderId());
                info.setRoleName(payInfo.getCpUserInfo().getRoleName());
                info.setRoleId(payInfo.getCpUserInfo().getRoleId());
                CSGameSDK.defaultSDK().pay(activity, info, new CSCallback<String>() {
                    @Override
                    public void onSuccess(int code, String orderId) {
                        Bundle bundle = new Bundle();
                        // The platform's order id wins; when it is empty the master order id is
                        // used, so an empty answer for order A1 reports A1.
                        bundle.putString("key_order_id", TextUtils.isEmpty(orderId) ? order.getOrderId() : orderId);
                        CSMasterSDK.this.payCallBack.onSuccess(bundle);
                    }

                    @Override
                    public void onFailure() {
                        // Every platform pay failure is reported as code -100201, whatever its
                        // cause.
                        CSMasterSDK.this.payCallBack.onFailed(new CSMasterErrorInfo(-100201, "支付取消"));
                    }
                });
            }

            @Override
            public void onFailed(CSMasterErrorInfo errorInfo) {
                // An order-creation error passes through unchanged, and the pay page never opens.
                CSMasterSDK.this.payCallBack.onFailed(errorInfo);
            }
        });
    }

    /**
     * Also listens on the activity for a switch-login result (BroadCastUtils type 1, sent by the
     * switch-login dialog's page) and hands the account it carries to switchCallback.
     */
    @Override
    public void setFloatViewSwitchAccountListener(Context activity, CSMasterCallBack<CSMasterGotUserInfo> switchAccountCallBack) {
        record(activity, "setFloatViewSwitchAccountListener");
        super.setFloatViewSwitchAccountListener(activity, switchAccountCallBack);
        // Stored after super, so the logout listener and the receiver below both read the newest
        // callback.
        switchCallback = switchAccountCallBack;
        // A plain Context, such as the application, gets no receiver, so no switch broadcast is
        // heard then.
        if (activity instanceof Activity) {
            BroadCastUtils.registerBroadcast((Activity) activity, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Other broadcast types are ignored, as is any broadcast arriving while no
                    // callback is set.
                    if (intent.getIntExtra("type", 0) != 1 || switchCallback == null) {
                        return;
                    }
                    try {
                        // The JSON in the data extra is parsed straight into switchCallback;
                        // malformed JSON becomes code -100103.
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
        // Writes its own numbered record below instead of calling record, so the context fallback
        // does not apply here.
        super.submitUserInfo(context, gameAction, platformSubUserInfo);
        CSMasterPlatformSubUserInfo u = platformSubUserInfo;
        // Power, role creation time and cp timestamp are sent as text; the action is sent as the
        // enum constant's name.
        CSGameSDK.defaultSDK().submitRoleInfo(context, new Entrydata(u.getRoleId(), u.getRoleName(), u.getGameLevel(),
                u.getVipLevel(), String.valueOf(u.getPower()), u.getFirstRechargeAmount(), u.getTotalRechargeAmount(),
                u.getZoneId(), u.getZoneName(), String.valueOf(u.getRoleCTime()), u.getCpSign(),
                String.valueOf(u.getCpTimestamp()), u.getCpSignMode()), gameAction.name());
        // The key carries the running count, so the third submission of a run is stored as
        // submitUserInfo2 and earlier ones are kept.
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
        // The platform only hears that the game is online; the time value is not passed on.
        CSGameSDK.defaultSDK().gameOnline(context, true);
    }

    @Override
    public void submitUserOnlineTime(Context context, int UserOnlineTime, int UseId) {
        record(context, "submitUserOnlineTime");
        super.submitUserOnlineTime(context, UserOnlineTime, UseId);
        CSGameSDK.defaultSDK().gameOnline(context, true);
    }

    /**
     * The platform's quit dialog (it reports the game off line on quit).
     */
    @Override
    public void quit(Context activity, final CSMasterQuitCallBack callBack) {
        record(activity, "quit");
        // super.quit is not called; quitCallBack is kept and the platform's exit dialog decides
        // the outcome.
        quitCallBack = callBack;
        CSGameSDK.defaultSDK().exit(activity, new CSCallback<String>() {
            @Override
            public void onSuccess(int code, String data) {
                // Exit confirmed in the platform dialog ends in quit(); any other result ends in
                // cancel().
                callBack.quit();
            }

            @Override
            public void onFailure() {
                callBack.cancel();
            }
        });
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
        // The platform's logout follows the base's.
        CSGameSDK.defaultSDK().logout();
    }

    @Override
    public void onCheckUpdate(Activity activity, CSMasterUpdateCallback callback) {
        record(activity, "onCheckUpdate");
        super.onCheckUpdate(activity, callback);
    }

    @Override
    public void setScreenCapturer(CSScreenCapturer msg) {
        // There is no context here, so record falls back to the application or the game activity.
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
        // Resume and pause are the only lifecycle calls here that also go to the platform SDK.
        CSGameSDK.defaultSDK().onResume(activity);
    }

    @Override
    public void onPause(Context activity) {
        record(activity, "onPause");
        super.onPause(activity);
        CSGameSDK.defaultSDK().onPause(activity);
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
        // Fallback order: the given context, then the application from initApplication, then
        // mActivity.
        Context target = context != null ? context : (application != null ? application : mActivity);
        // With none of them set, for example a focus change before any init, the call is not
        // recorded.
        if (target != null) {
            SharedPreferencesUtil.saveMethodDate(target, methodName);
        }
    }
}
