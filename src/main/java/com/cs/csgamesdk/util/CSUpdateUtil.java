/*
 * Runs a server-side forced-update check at three points in a session: before login, after user
 * login, and when a role enters the game. The before_login response sets two flags that decide
 * whether the later two stages query the server at all; a cancelled, unparsable or data-less
 * before_login response clears both. A check normally ends in one of three ways: the caller
 * continues through its OnContinueListener, an optional update dialog lets it continue once
 * dismissed, or a forced dialog closes a gate. That gate stops every later continuation until
 * resetUpdateGate. All state lives in one lazily created singleton, so calls from different
 * screens share it.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cs.csgamesdk.entity.ForceUpdateBean;
import com.cs.csgamesdk.http.utils.CSAccessTokenManager;
import com.cs.csgamesdk.http.utils.CSGameSDKMasterNoChangeDomainAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.widget.CSGameUpdateDialog;
import com.cs.report.center.TrackingUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CSUpdateUtil {

    private static final String TAG = CSUpdateUtil.class.getSimpleName();

    /**
     * These values are sent as call_stage, and they decide which stage a response may update state
     * for; only before_login responses touch the flags and beforeLoginDone.
     */
    public static final String STAGE_BEFORE_LOGIN = "before_login";
    public static final String STAGE_USER_LOGIN = "user_login";
    public static final String STAGE_ROLE_LOGIN = "role_login";
    private static volatile CSUpdateUtil instance;

    /**
     * A value of 1 makes onUserLoginSuccess query the server; any other value skips the check.
     * Only a before_login response sets it, and it starts at 0, so user login is not checked until
     * before_login has returned 1.
     */
    private int needCheckUserLogin;

    /**
     * Same rule as needCheckUserLogin, for onRoleEnterGame.
     */
    private int needCheckRoleLogin;

    /**
     * Once set, no later check contacts the server or lets its caller continue; only
     * resetUpdateGate clears it.
     */
    private boolean updateBlocking;

    /**
     * Set once the before_login request gets a response (even an unparsable one) or is cancelled.
     */
    private boolean beforeLoginDone;

    /**
     * The update dialog now on screen, if any; it keeps a second response from stacking another
     * dialog, and its dismiss listener clears it.
     */
    private CSGameUpdateDialog showingDialog;

    private CSUpdateUtil() {
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads before they skip the lock.
     */
    public static CSUpdateUtil getInstance() {
        if (instance == null) {
            synchronized (CSUpdateUtil.class) {
                if (instance == null) {
                    instance = new CSUpdateUtil();
                }
            }
        }
        return instance;
    }

    public boolean isUpdateBlocking() {
        return updateBlocking;
    }

    /**
     * The needCheck flags keep their values, and a dialog still on screen is only forgotten, not
     * dismissed.
     */
    public void resetUpdateGate() {
        beforeLoginDone = false;
        updateBlocking = false;
        showingDialog = null;
        Log.e(TAG, "resetUpdateGate: 已重置 beforeLoginDone / updateBlocking");
    }

    /**
     * Within this class onContinue is only ever called with false; blocked callers get no call at
     * all.
     */
    public interface OnContinueListener {
        void onContinue(boolean forceBlocked);
    }

    public void checkBeforeLogin(Context context, String gameId, OnContinueListener callback) {
        // The before_login check runs at most once until resetUpdateGate; repeat calls continue
        // straight away, unless a forced update blocks.
        if (beforeLoginDone) {
            notifyContinue(callback);
            return;
        }
        request(context, gameId, STAGE_BEFORE_LOGIN, callback);
    }

    /**
     * Queries the server only when the last before_login response set need_check_user_login to 1;
     * otherwise the caller continues at once, subject to the gate.
     */
    public void onUserLoginSuccess(Context context, String gameId, OnContinueListener callback) {
        if (needCheckUserLogin == 1) {
            request(context, gameId, STAGE_USER_LOGIN, callback);
        } else {
            notifyContinue(callback);
        }
    }

    /**
     * Without a callback, this stage's outcome only shows a dialog or closes the gate.
     */
    public void onRoleEnterGame(Context context, String gameId) {
        onRoleEnterGame(context, gameId, null);
    }

    public void onRoleEnterGame(Context context, String gameId, OnContinueListener callback) {
        if (needCheckRoleLogin == 1) {
            request(context, gameId, STAGE_ROLE_LOGIN, callback);
        } else {
            notifyContinue(callback);
        }
    }

    /**
     * The outcome arrives asynchronously through the anonymous CSMasterHttpCallBack, which passes
     * a response to handleResponse or handles a cancel by itself.
     */
    private void request(final Context context, String gameId, final String callStage, final OnContinueListener callback) {
        // A missing context or game id, or an active forced update, skips the request; the caller
        // continues unless a forced update blocks.
        if (context == null || TextUtils.isEmpty(gameId) || updateBlocking) {
            notifyContinue(callback);
            return;
        }
        Log.e(TAG, "强更请求 call_stage=" + callStage);
        HashMap<String, Object> params = buildParams(context, gameId, callStage);
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(
                context,
                Constant.URL_UPDATE_GAME,
                params,
                null,
                true,
                new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(context, callStage, response, callback);
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled before_login counts as a finished check with no later
                        // stages, so a retry needs resetUpdateGate.
                        if (STAGE_BEFORE_LOGIN.equals(callStage)) {
                            beforeLoginDone = true;
                            needCheckUserLogin = 0;
                            needCheckRoleLogin = 0;
                        }
                        notifyContinue(callback);
                    }
                });
    }

    private void handleResponse(Context context, String callStage, String response, OnContinueListener callback) {
        // Defaults to no update, so a parse failure still falls through to the continue branch
        // below.
        ForceUpdateBean data = ForceUpdateBean.noForce();
        try {
            data = parseResponse(callStage, response);
        } catch (Exception e) {
            Log.e(TAG, "解析强更响应失败：" + e.getMessage());
            if (STAGE_BEFORE_LOGIN.equals(callStage)) {
                needCheckUserLogin = 0;
                needCheckRoleLogin = 0;
            }
        }
        // Marked done even after a parse failure, so before_login is not retried until
        // resetUpdateGate.
        if (STAGE_BEFORE_LOGIN.equals(callStage)) {
            beforeLoginDone = true;
            Log.e(TAG, "before_login 保存 need_check_user_login=" + needCheckUserLogin
                    + " need_check_role_login=" + needCheckRoleLogin);
        }
        // When both shouldNeedForce and isForce hold, the gate closes before the dialog appears
        // and the dialog gets no callback, so dismissing it continues nothing; when isForce is
        // false, the caller continues after dismissal.
        if (data.shouldNeedForce()) {
            if (data.isForce()) {
                updateBlocking = true;
                showUpdateDialog(context, data, null);
            } else {
                showUpdateDialog(context, data, callback);
            }
        } else {
            notifyContinue(callback);
        }
    }

    private void notifyContinue(OnContinueListener callback) {
        // While a forced update blocks, no caller goes on, as the one that met it does not.
        if (callback != null && !updateBlocking) {
            callback.onContinue(false);
        }
    }

    private ForceUpdateBean parseResponse(String callStage, String responseStr) throws Exception {
        Log.e(TAG, "强更返回[" + callStage + "]：" + responseStr);
        JSONObject root = new JSONObject(responseStr);
        // The data object is used only when code equals NEW_SUCCESS_CODE; a missing code reads as
        // 0, and any other code is treated like a response without data.
        JSONObject data = root.optInt("code", 0) == Constant.NEW_SUCCESS_CODE ? root.optJSONObject("data") : null;
        if (data == null) {
            if (STAGE_BEFORE_LOGIN.equals(callStage)) {
                needCheckUserLogin = 0;
                needCheckRoleLogin = 0;
            }
            return ForceUpdateBean.noForce();
        }
        if (STAGE_BEFORE_LOGIN.equals(callStage)) {
            // Missing keys read as 0, which turns that later check off.
            needCheckUserLogin = data.optInt("need_check_user_login", 0);
            needCheckRoleLogin = data.optInt("need_check_role_login", 0);
        }
        return new ForceUpdateBean(
                data.optInt("need_force", 0),
                data.optInt("is_force", 0),
                data.optInt("is_browser", 0),
                data.optString("package_url", ""),
                data.optString("popup_image_url", "")
        );
    }

    private void showUpdateDialog(Context context, ForceUpdateBean data, final OnContinueListener callback) {
        // Without a package URL no dialog is shown and the caller continues; for a forced response
        // the callback is null and the gate is already closed, so nothing continues.
        if (context == null || TextUtils.isEmpty(data.getPackage_url())) {
            notifyContinue(callback);
            return;
        }
        // A visible dialog wins: the new data is dropped and this caller is not told to continue.
        if (showingDialog != null && showingDialog.isShowing()) {
            return;
        }
        CSGameUpdateDialog dialog = new CSGameUpdateDialog(context);
        // Status 0 is chosen when openInBrowser holds, and 1 otherwise.
        dialog.setStatus(data.openInBrowser() ? 0 : 1);
        dialog.setIsForce(data.isForce());
        dialog.setUpgradeMessage("发现新版本，立刻更新吧！");
        dialog.setPopup_image_url(data.getPopup_image_url());
        dialog.setFileUrl(data.getPackage_url());
        // The reference is cleared before the caller continues, so a check run from the
        // continuation may show a new dialog.
        dialog.setOnDismissListener(dialogInterface -> {
            showingDialog = null;
            notifyContinue(callback);
        });
        showingDialog = dialog;
        dialog.show();
    }

    private static HashMap<String, Object> buildParams(Context context, String gameId, String callStage) {
        // When the IMEI is empty, UniqueIDUtil supplies the device identifier instead.
        String device_imei = DeviceManager.getInstance().getImei(context);
        if (TextUtils.isEmpty(device_imei)) {
            device_imei = UniqueIDUtil.getUniqueId(context);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("call_stage", callStage);
        params.put("game_id", gameId);
        params.put("platform_type", 2);
        params.put("platform", "3");
        params.put("game_genre", "1");
        String oaid = OaIdUtils.getOAID();
        params.put("device_oaid", TextUtils.isEmpty(oaid) ? DeviceManager.getInstance().getOaid() : oaid);
        params.put("android_id", DevicesUtil.getAndroidId(context));
        params.put("androidid", DevicesUtil.getAndroidId(context));
        params.put("device_imei", device_imei);
        params.put("device_id", TrackingUtil.getInstance().getDeviceUuid(
                TextUtils.isEmpty(OaIdUtils.getOAID()) ? "14" : OaIdUtils.getOAID()));
        params.put("app_version", DevicesUtil.getVersionName(context));
        params.put("app_version_code", String.valueOf(DevicesUtil.getVersionCode(context)));
        params.put("package_name", context.getPackageName());

        // The access token and username are added only for the two post-login stages, and each
        // only when it is non-empty.
        if (STAGE_USER_LOGIN.equals(callStage) || STAGE_ROLE_LOGIN.equals(callStage)) {
            String token = CSAccessTokenManager.getToken(context);
            if (!TextUtils.isEmpty(token)) {
                params.put("access_token", token);
            }
            if (!TextUtils.isEmpty(CSGameSDK.userName)) {
                params.put("username", CSGameSDK.userName);
            }
        }
        // Role fields come from the stored entry data, and each is sent only when non-empty;
        // before_login and user_login never carry them.
        if (STAGE_ROLE_LOGIN.equals(callStage) && SpUtil.getEntrydata() != null) {
            if (!TextUtils.isEmpty(SpUtil.getEntrydata().getServiceId())) {
                params.put("server_id", SpUtil.getEntrydata().getServiceId());
            }
            if (!TextUtils.isEmpty(SpUtil.getEntrydata().getRole_id())) {
                params.put("role_id", SpUtil.getEntrydata().getRole_id());
            }
            if (!TextUtils.isEmpty(SpUtil.getEntrydata().getRole_name())) {
                params.put("role_name", SpUtil.getEntrydata().getRole_name());
            }
            if (!TextUtils.isEmpty(SpUtil.getEntrydata().getServer_name())) {
                params.put("server_name", SpUtil.getEntrydata().getServer_name());
            }
            if (!TextUtils.isEmpty(SpUtil.getEntrydata().getRole_level())) {
                params.put("role_level", SpUtil.getEntrydata().getRole_level());
            }
            if (!TextUtils.isEmpty(SpUtil.getEntrydata().getRole_power())) {
                params.put("role_power", SpUtil.getEntrydata().getRole_power());
            }
            if (!TextUtils.isEmpty(SpUtil.getEntrydata().getCreate_role_time())) {
                params.put("create_role_time", SpUtil.getEntrydata().getCreate_role_time());
            }
        }
        return params;
    }
}
