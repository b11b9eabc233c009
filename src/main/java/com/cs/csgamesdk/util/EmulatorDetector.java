/*
 * Decides whether login or registration is blocked by combining local emulator detection with
 * limits from the game's server config. Both limit checks post the public device data, game_id and
 * is_emulator to Constant.EMULATOR_LIMIT. Whatever the outcome, they answer once through
 * DetectCallback. The parsed flags and captcha type live in static fields shared by both checks,
 * and getRegCaptcha_type also reads them.
 */
package com.cs.csgamesdk.util;

import android.content.Context;

import com.cs.csgamesdk.http.utils.AppUtil;
import com.cs.csgamesdk.http.utils.CSGameSDKMasterNoChangeDomainAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.sdk.CSGameSDK;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Emulator limits and the captcha type the game's config (/v2/sdk/getGame) sets:
 * data.emulator_login_limit and data.emulator_register_limit ("1" = an emulator may not log in or
 * register), data.reg_captcha_type (0 = no captcha before register or SMS, else the captcha dialog's
 * type). On a real device nothing is limited. When the config cannot be had, the last one read
 * holds (at first: no limit, no captcha).
 */
public class EmulatorDetector {
    private static boolean loginLimit = false;
    private static boolean registerLimit = false;
    private static int regCaptcha_type = 0;

    public static boolean isEmulator(Context context) {
        return com.cs.master.utils.EmulatorDetector.isEmulator(context);
    }

    public static void isLoginLimited(Context context, DetectCallback callback) {
        loadConfig(context, true, callback);
    }

    public static void isRegisterLimited(Context context, DetectCallback callback) {
        loadConfig(context, false, callback);
    }

    /**
     * The captcha type of the config last read.
     */
    public static int getRegCaptcha_type() {
        return regCaptcha_type;
    }

    private static void loadConfig(final Context context, final boolean login, final DetectCallback callback) {
        // Detection runs before the request, so the is_emulator value sent and the final answer
        // use the same result.
        final boolean emulator = isEmulator(context);
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(DevicesUtil.getpublicData(context));
        // game_id comes from the game params when they are set, otherwise from the APPGAME_APPID
        // manifest meta-data as a string.
        params.put("game_id", CSGameSDK.mGameParams != null ? CSGameSDK.mGameParams.getGameId() : "" + AppUtil.getMetaValueInt(context, "APPGAME_APPID"));
        params.put("is_emulator", emulator ? "1" : "0");
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(context, Constant.EMULATOR_LIMIT, params, null, false, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject data = root.optJSONObject("data");
                    // The stored values change only when the reply has the success code and a data
                    // object; any other reply keeps the previous ones.
                    if (root.optInt("code") == Constant.NEW_SUCCESS_CODE && data != null) {
                        loginLimit = "1".equals(data.optString("emulator_login_limit"));
                        registerLimit = "1".equals(data.optString("emulator_register_limit"));
                        regCaptcha_type = data.optInt("reg_captcha_type", 0);
                    }
                } catch (Exception e) {
                    Logger.e("EmulatorDetector", "getGame: " + e);
                }
                // answer runs after parsing whether or not it succeeded, so every response
                // produces exactly one callback.
                answer();
            }

            @Override
            public void onCancel() {
                // A cancelled request still answers, using the limits stored earlier.
                answer();
            }

            private void answer() {
                // A real device is never limited. For example, on an emulator with
                // emulator_register_limit "1" and emulator_login_limit "0", isRegisterLimited
                // answers true and isLoginLimited answers false.
                callback.hasLimited(emulator && (login ? loginLimit : registerLimit));
            }
        });
    }

    /**
     * Callers implement the master SDK's hasLimited(boolean) through this type.
     */
    public interface DetectCallback extends com.cs.master.utils.EmulatorDetector.DetectCallback {
    }
}
