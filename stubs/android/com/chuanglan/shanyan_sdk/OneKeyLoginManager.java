/*
 * Stand-in for OneKeyLoginManager of the ShanYan one-key login SDK (com.chuanglan.shanyan_sdk, a
 * carrier sign-in service that reads the SIM's phone number and hands the app a token its backend
 * turns into that number): the members OneKeyUtil and ConfigUtils call.
 * The device's number is the system property "shanyan.number" (default 13800138000; set it empty
 * for a device without a SIM). init answers 1022; the number pre-fetch answers 1022 when there is a
 * number, else 1023; openLoginAuth starts the auth page (view.AuthPageActivity, declared in the app's
 * manifest), which answers the open listener 1000 once shown, and the login listener 1000 with
 * {"token":"shanyan-token-<number>"} when its login button is pressed, or 1011 when it is left with
 * back. The backend stand-in's /user/local_mobile_login takes the number back out of the token.
 */
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.chuanglan.shanyan_sdk.view.AuthPageActivity;

import org.json.JSONObject;

public class OneKeyLoginManager {
    public static final int CODE_OK = 1022;
    public static final int CODE_AUTH_OK = 1000;
    public static final int CODE_CANCELLED = 1011;
    public static final int CODE_FAILED = 1023;
    public static final String NUMBER_PROPERTY = "shanyan.number";
    public static final String DEFAULT_NUMBER = "13800138000";
    public static final String TOKEN_PREFIX = "shanyan-token-";
    private static final String TAG = "ShanYan";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    /** The answer to init, the pre-fetch, opening the page and its login button. */
    public interface ResultListener {
        void onResult(int code, String result);
    }

    /** Told when the user ticks or unticks the agreement box on the page. */
    public interface CheckListener {
        void onCheck(boolean checked);
    }

    private Context appContext;
    private boolean debug;
    private ShanYanUIConfig config;
    private ResultListener openListener;
    private ResultListener loginListener;
    private CheckListener checkListener;
    private Activity page;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, ResultListener listener) {
        if (appId == null || appId.isEmpty()) {
            answer(listener, CODE_FAILED, "appId is empty");
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        answer(listener, CODE_OK, "init ok");
    }

    /** Pre-fetches the device's number: 1022 with the masked number when there is one. */
    public void getPhoneInfo(ResultListener listener) {
        String number = number();
        if (appContext == null) {
            answer(listener, CODE_FAILED, "not initialised");
        } else if (number.isEmpty()) {
            answer(listener, CODE_FAILED, "no phone number");
        } else {
            answer(listener, CODE_OK, json("number", mask(number)));
        }
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
        this.config = config;
    }

    public void setCheckListener(CheckListener listener) {
        checkListener = listener;
    }

    /** Opens the auth page; openListener hears whether it opened, loginListener the page's result. */
    public void openLoginAuth(ResultListener openListener, ResultListener loginListener) {
        if (appContext == null || number().isEmpty()) {
            answer(openListener, CODE_FAILED, appContext == null ? "not initialised" : "no phone number");
            return;
        }
        this.openListener = openListener;
        this.loginListener = loginListener;
        appContext.startActivity(new Intent(appContext, AuthPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Closes the auth page without an answer. */
    public void finishAuthActivity() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    // The page's side.

    public ShanYanUIConfig getConfig() {
        return config != null ? config : new ShanYanUIConfig.Builder().build();
    }

    public String getMaskedNumber() {
        return mask(number());
    }

    public void pageShown(Activity activity) {
        page = activity;
        answer(openListener, CODE_AUTH_OK, "auth page opened");
    }

    public void pageChecked(boolean checked) {
        if (checkListener != null) {
            checkListener.onCheck(checked);
        }
    }

    /** The page's login button (token) or back (cancel); the page closes itself first. */
    public void pageResult(Activity activity, boolean login) {
        if (page == activity) {
            page = null;
        }
        String number = number();
        if (login && !number.isEmpty()) {
            answer(loginListener, CODE_AUTH_OK, json("token", TOKEN_PREFIX + number));
        } else {
            answer(loginListener, login ? CODE_FAILED : CODE_CANCELLED, login ? "no phone number" : "user cancelled");
        }
    }

    private static String number() {
        return System.getProperty(NUMBER_PROPERTY, DEFAULT_NUMBER).trim();
    }

    private static String mask(String number) {
        return number.length() < 7 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    private static String json(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    private void answer(ResultListener listener, int code, String result) {
        if (debug) {
            Log.d(TAG, code + " " + result);
        }
        if (listener != null) {
            listener.onResult(code, result);
        }
    }
}
