/*
 * Static fields plus one singleton hold the platform session. init stores the game Activity in
 * mContext and builds mGameParams, which later requests read for the game id, so init must run
 * before login, pay, exit, submitRoleInfo or gameOnline. Requests go through
 * CSGameSDKMasterNoChangeDomainAsyTask with common device data and are judged against
 * Constant.NEW_SUCCESS_CODE. Login state is set elsewhere and only read here. Pay's callback waits
 * in the static payCallback until the pay page answers.
 */
package com.cs.csgamesdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.cs.csgamesdk.dialog.PaymentDialog;
import com.cs.csgamesdk.entity.Account;
import com.cs.csgamesdk.entity.CSGamePayInfo;
import com.cs.csgamesdk.entity.Entrydata;
import com.cs.csgamesdk.entity.GameParams;
import com.cs.csgamesdk.http.response.LoginResponse;
import com.cs.csgamesdk.http.utils.CSAccessTokenManager;
import com.cs.csgamesdk.http.utils.CSGameSDKMasterNoChangeDomainAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.util.CSHeartBeat;
import com.cs.csgamesdk.util.CSMediaUtil;
import com.cs.csgamesdk.util.CSUpdateUtil;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.Constant;
import com.cs.csgamesdk.util.DeviceManager;
import com.cs.csgamesdk.util.DevicesUtil;
import com.cs.csgamesdk.util.LoginTools;
import com.cs.csgamesdk.util.OaIdUtils;
import com.cs.csgamesdk.util.OnekeyLoginSDKUtil;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.util.SpUtil;
import com.cs.csgamesdk.util.TapTapSDKUtil;
import com.cs.csgamesdk.util.UniqueIDUtil;
import com.cs.csgamesdk.widget.LoginDialog;
import com.cs.csgamesdk.widget.LoginOfMobileDialog;
import com.cs.csgamesdk.widget.QuitDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The platform SDK's facade: init with the game's Activity, login, pay, role report, online state,
 * logout/switch and quit.
 */
public class CSGameSDK {
    private static final String TAG = "CSGameSDK";
    /** The game's Activity, set by init. */
    public static Context mContext;
    /**
     * Null until init; each init replaces it with a fresh object.
     */
    public static GameParams mGameParams;
    public static String userName;
    public static String userId;
    /** The logged-in account's bound phone, masked; null when it has none. */
    public static String userPhone;
    public static String UserToken;
    /**
     * Read by gameOnline and onResume to decide whether to report and heartbeat; this class never
     * assigns it.
     */
    public static boolean isLogined;
    public static boolean isCSFloatDialogShowing;
    public static boolean showRedPoint;
    public static boolean isFirstOpenFV;
    /** The pay page's result: onSuccess(status, order id) or onFailure(). */
    public static CSCallback<String> payCallback;
    /** The game's logout/switch-account listener. */
    public static OnLogoutListener listener;
    /** The anti-addiction time check loop, posted while the game is online. */
    public static Handler mainThreadCheckHandler;
    /**
     * removeCallbacks cancels only posts of this exact Runnable, so replacing the field while a
     * post is pending leaves the old one queued.
     */
    public static Runnable checkTimeRunnable;

    /**
     * The channel and application context live on this instance, while the session fields are
     * static.
     */
    private static CSGameSDK instance;
    private String channel;
    private Context appContext;

    /**
     * The game's logout (and account switch) listener.
     */
    public interface OnLogoutListener {
        void onLogout();
    }

    /**
     * Synchronized so that two threads racing on first use still share one instance.
     */
    public static synchronized CSGameSDK defaultSDK() {
        if (instance == null) {
            instance = new CSGameSDK();
        }
        return instance;
    }

    /**
     * Application-level set-up, before any Activity: reads the channel for the report centre and
     * the media channels.
     */
    public void initApplication(Application application) {
        appContext = application;
        // Clears any cached channel, so it is read again from this application's config.
        channel = null;
        getChannel(application);
    }

    /**
     * The channel ("referer"): sdk.properties key referer, else the manifest meta-data of that name.
     */
    public String getChannel(Context context) {
        // Cached only once non-empty; when neither source has referer the result is "", and the
        // next call reads again.
        if (TextUtils.isEmpty(channel)) {
            channel = CommonUtil.getValueFromProAndManif(context, "referer", "");
        }
        return channel;
    }

    /**
     * The application context (the game Activity's before initApplication has run).
     */
    public Context getContext() {
        // init also fills appContext, so after init the first branch always answers.
        return appContext != null ? appContext : mContext.getApplicationContext();
    }

    /**
     * Init with the game's Activity: game parameters, the device id, the SDK config (written to the
     * preferences the platform reads, the one-key switch among them), one-key login and its number
     * pre-fetch, then the update gate, the launch notice and TapTap; the callback answers after the
     * update gate lets the game go on (a forced update never does).
     */
    public void init(final Activity activity, final CSCallback<String> callback) {
        // HttpUtil's cookie handling and the float bridges read this static, so it is set first.
        mContext = activity;
        // An application from initApplication is kept; otherwise the Activity's application
        // context stands in.
        if (appContext == null) {
            appContext = activity.getApplicationContext();
        }
        // Each init replaces the game parameters, so switches from an earlier config are gone
        // until saveConfig sets them again.
        mGameParams = new GameParams();
        mGameParams.setDevice_imei(DeviceManager.getInstance().getImei(activity));
        // Runs beside the config request; its result only seeds the master store and neither gates
        // nor feeds the init callback.
        UniqueIDUtil.getUniqueId(activity, new CSCallback<String>() {
            @Override
            public void onSuccess(int code, String uniqueId) {
                Log.d(TAG, "unique id: " + uniqueId);
                // The master SDK reads the id only from its own store, which UniqueIDUtil reads
                // first: an id made here while that store is empty is kept there too.
                SharedPreferences master = activity.getSharedPreferences("csmasterSDK", Context.MODE_PRIVATE);
                if (TextUtils.isEmpty(master.getString("CSUNIQUEID", ""))) {
                    master.edit().putString("CSUNIQUEID", uniqueId).apply();
                }
            }

            @Override
            public void onFailure() {
            }
        });
        // Device fields go in first, then game_id and postfix, which overwrite any device keys
        // with the same names.
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(DevicesUtil.getpublicData(activity));
        params.put("game_id", mGameParams.getGameId());
        params.put("postfix", "sdkConfig");
        // Both outcomes continue to afterConfig, so a failed config request still finishes init,
        // with whatever config an earlier run had saved.
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(activity, Constant.DATA_BY_GID, params, null, false, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // Saving comes before afterConfig, so one-key set-up and later readers see this
                // run's values.
                saveConfig(activity, response);
                afterConfig(activity, callback);
            }

            @Override
            public void onCancel() {
                afterConfig(activity, callback);
            }
        });
    }

    /**
     * Writes the config's values under the preference names the platform reads, each as the type
     * its reader expects; the three switches go to the game parameters.
     */
    private void saveConfig(Context context, String response) {
        try {
            JSONObject root = new JSONObject(response);
            JSONObject data = root.optJSONObject("data");
            // A non-success code or missing data saves nothing and sets no switches.
            if (root.optInt("code") != Constant.NEW_SUCCESS_CODE || data == null) {
                return;
            }
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = data.get(key);
                // sdk_ keys are not stored as preferences; the three switches below are applied to
                // the game parameters, and any other sdk_ key is dropped.
                if (key.startsWith("sdk_")) {
                    continue;
                }
                // Booleans stay booleans, and everything else, numbers and nested objects
                // included, is stored as text, e.g. true stays true while 3 becomes "3".
                SharedPreferenceUtil.savePreference(context, key, value instanceof Boolean ? value : String.valueOf(value));
            }
            // optBoolean gives false for an absent key, so a switch missing from the answer stays
            // off for this session.
            mGameParams.setSdk_red_bag_open(data.optBoolean("sdk_red_bag_open"));
            mGameParams.setSdk_pay_report_open(data.optBoolean("sdk_pay_report_open"));
            mGameParams.setSdk_zhaoshang_alipay_open(data.optBoolean("sdk_zhaoshang_alipay_open"));
        } catch (Exception e) {
            // A parse error stops the loop: keys saved before it stay saved, and the switches are
            // not set.
            Log.e(TAG, "sdk config: " + e);
        }
    }

    private void afterConfig(final Activity activity, final CSCallback<String> callback) {
        OnekeyLoginSDKUtil.init(activity);
        // The number pre-fetch follows init, so it runs on the initialised one-key SDK.
        OnekeyLoginSDKUtil.getPhoneInfo(activity);
        // The game's init callback waits on this listener; a forced update never calls onContinue,
        // so init never answers in that case.
        CSUpdateUtil.getInstance().checkBeforeLogin(activity, mGameParams.getGameId(), new CSUpdateUtil.OnContinueListener() {
            @Override
            public void onContinue(boolean forceBlocked) {
                LoginTools.getInstance().showLaunchNotice("", "", "", null, 1);
                TapTapSDKUtil.init(activity, getChannel(activity),
                        CommonUtil.getValueFromProAndManif(activity, "tap_client_id", ""),
                        CommonUtil.getValueFromProAndManif(activity, "tap_client_token", ""),
                        CommonUtil.getValueFromProAndManif(activity, "tap_oaid_cert", ""), OaIdUtils.getOAID());
                // Always code 1 with empty data, whether or not the config request succeeded.
                callback.onSuccess(1, "");
            }
        });
    }

    /**
     * Opens the platform's login: the one-key page when it is open and a SIM number was found,
     * the phone login of the last account when it logged in by phone (logging in at once while
     * its session token is kept; a logout drops it), else the account login dialog.
     */
    public void login(Context context, CSCallback<LoginResponse> callback) {
        // Needs both the OPEN switch and the cs_has_sim preference; the cast expects a stored
        // Boolean, and false is the default when none is saved.
        if (OnekeyLoginSDKUtil.OPEN && (Boolean) SharedPreferenceUtil.getPreference(context, "cs_has_sim", false)) {
            OnekeyLoginSDKUtil.openLoginActivity(context, callback);
            return;
        }
        Account account = LoginOfMobileDialog.getLastLoginAccount();
        // Only an account of type "mobile" takes the phone path; no last account, or any other
        // type, falls through to the account dialog.
        if (account != null && "mobile".equals(account.getType())) {
            LoginOfMobileDialog dialog = new LoginOfMobileDialog(context);
            dialog.setCallback(callback);
            dialog.setLastLoginAccount(account);
            // A null or empty token turns auto login off, so the phone dialog waits for manual
            // entry.
            dialog.setIsAutoLogin(!TextUtils.isEmpty(CSAccessTokenManager.getToken(context)));
            dialog.show();
            return;
        }
        LoginDialog dialog = new LoginDialog(context);
        dialog.setCallback(callback);
        dialog.show();
    }

    public void setLogoutListener(OnLogoutListener logoutListener) {
        listener = logoutListener;
    }

    /**
     * Logs the user out: the game's listener hears it and the login state goes (LoginTools).
     */
    public void logout() {
        // Delegates wholly to LoginTools.switchAccounts, so logout and account switch share one
        // path.
        LoginTools.switchAccounts();
    }

    /**
     * Opens the pay page for the order; its result comes back through the callback.
     */
    public void pay(Context context, CSGamePayInfo payInfo, CSCallback<String> callback) {
        // Set before the page opens and replacing any earlier pay's callback, so only the latest
        // pay hears later results.
        payCallback = callback;
        PaymentDialog.doPay(context, payInfo);
    }

    /**
     * The quit dialog with the popup the server sets (image, page and how the page opens).
     */
    public void exit(final Context context, final CSCallback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(DevicesUtil.getpublicData(context));
        params.put("game_id", mGameParams.getGameId());
        // The quit dialog appears in every case; a failed request or a bad answer just gives it no
        // popup.
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(context, Constant.LOGOUT_POP, params, null, false, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                JSONObject data = null;
                try {
                    JSONObject root = new JSONObject(response);
                    // A non-success code is treated like a failure and gives null data.
                    data = root.optInt("code") == Constant.NEW_SUCCESS_CODE ? root.optJSONObject("data") : null;
                } catch (Exception e) {
                    Log.e(TAG, "logoutPop: " + e);
                }
                showQuit(context, data, callback);
            }

            @Override
            public void onCancel() {
                showQuit(context, null, callback);
            }
        });
    }

    private void showQuit(Context context, JSONObject data, CSCallback<String> callback) {
        // optString returns "" for missing keys, so data without an image matches the null case.
        QuitDialog dialog = new QuitDialog(context, data == null ? "" : data.optString("image"),
                data == null ? "" : data.optString("url"), data == null ? "" : data.optString("operateMode"));
        dialog.setCallback(callback);
        dialog.show();
    }

    /**
     * The role the game reports: kept for the pay page (entrydata) and the SMS requests
     * (cs__server_id), sent to the platform (enter game and role report), then the role stage of
     * the update gate.
     */
    public void submitRoleInfo(Context context, Entrydata entrydata, String action) {
        // Saved before the requests, so the pay page and SMS requests can read the role even if
        // both reports fail.
        SpUtil.setRoleInfo(context, entrydata);
        SharedPreferenceUtil.savePreference(context, "entrydata", entrydata);
        SharedPreferenceUtil.savePreference(context, "cs__server_id", entrydata.getServiceId());
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(DevicesUtil.getpublicData(context));
        params.put("game_id", mGameParams.getGameId());
        // The static login values; they are null if no login has set them.
        params.put("username", userName);
        params.put("user_id", userId);
        params.put("action", action);
        params.put("server_id", entrydata.getServiceId());
        params.put("server_name", entrydata.getServer_name());
        params.put("role_id", entrydata.getRole_id());
        params.put("role_name", entrydata.getRole_name());
        params.put("role_level", entrydata.getRole_level());
        params.put("role_vip", entrydata.getRole_vip());
        params.put("role_power", entrydata.getRole_power());
        params.put("create_role_time", entrydata.getCreate_role_time());
        CSMasterHttpCallBack logOnly = new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "role report: " + response);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "role report not sent");
            }
        };
        // Only ENTER_SERVER also sends the enter-game report; every action sends the role report.
        if ("ENTER_SERVER".equals(action)) {
            // Gets its own copy of params, so the two requests don't share one map.
            CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(context, Constant.NEW_ENTER_DATA, new HashMap<>(params), null, false, logOnly);
        }
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(context, Constant.NEW_REPORT_ROLE, params, null, false, logOnly);
        // Runs as soon as the posts are started, without waiting for their answers.
        CSUpdateUtil.getInstance().onRoleEnterGame(context, mGameParams.getGameId());
    }

    /**
     * Reports the logged-in user's game on or off line (anti-addiction time) with the token held at
     * the call (a logout clears it right after); going off line also stops the time check.
     */
    public void gameOnline(Context context, boolean online) {
        // Checked before the login test, so going offline stops the time check even when no user
        // is logged in.
        if (!online && mainThreadCheckHandler != null) {
            mainThreadCheckHandler.removeCallbacks(checkTimeRunnable);
        }
        // Nothing is reported before login, or before init has built the game parameters.
        if (!isLogined || mGameParams == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(DevicesUtil.getpublicData(context));
        params.put("game_id", mGameParams.getGameId());
        params.put("username", userName);
        params.put("access_token", CSAccessTokenManager.getToken(context));
        // Sent as 1 or 0 rather than true or false.
        params.put("online", online ? 1 : 0);
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(context, Constant.GAME_ONLINE, params, null, false, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "online " + online + ": " + response);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "online state not sent");
            }
        });
    }

    /**
     * Back in the game: the media channels hear it and a logged-in user's heartbeat starts again.
     */
    public void onResume(Context context) {
        CSMediaUtil.getInstance().onResume(context);
        // The heartbeat needs an Activity context; any other Context only notifies the media
        // channels.
        if (isLogined && context instanceof Activity) {
            CSHeartBeat.startHeartBeat((Activity) context, userName, CSAccessTokenManager.getToken(context));
        }
    }

    /**
     * The game goes to the background: the media channels hear it and the heartbeat stops.
     */
    public void onPause(Context context) {
        CSMediaUtil.getInstance().onPause(context);
        // Stops the heartbeat whether or not a user is logged in; onResume restarts it only for a
        // logged-in user.
        CSHeartBeat.removeCallbacks();
    }
}
