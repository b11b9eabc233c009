/*
 * Turns a login response into a CSMasterGotUserInfo, stores it as the current user in memory and
 * in preferences, then calls onSuccess. A rejected response calls onFailed with -100103 and stores
 * nothing.
 */
package com.cs.master.utils;

import android.content.Context;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录返回解析: {code:1, data:{...}} (data may be JSON text) or the V2 form {status:0, ...} with the
 * user at top level; anything else is refused with the server's msg. On success the user is kept
 * (CSMasterUtil.currentLoginUser, "cs_current_login_user", "cs9_jwt_token", platformId).
 */
public class JsonParseUtil {

    /**
     * Malformed JSON, or a missing user_id or username, throws JSONException to the caller instead
     * of calling onFailed; nothing is stored in that case.
     */
    public static void parseLoginResponse(Context context, String response, CSMasterCallBack<CSMasterGotUserInfo> callBack) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONObject data;
        if (json.optInt("code") == 1 && json.has("data")) {
            Object value = json.get("data");
            // data may arrive as a nested object or as a JSON string, and a string is parsed a
            // second time.
            data = value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
        } else if ("0".equals(json.optString("status"))) {
            data = json;
        } else {
            callBack.onFailed(new CSMasterErrorInfo(-100103, json.optString("msg", "登录失败")));
            return;
        }
        CSMasterGotUserInfo info = new CSMasterGotUserInfo();
        info.setUser_id(data.getString("user_id"));
        info.setUserName(data.getString("username"));
        info.setRegister_time(data.optString("register_time", "0"));
        info.setMonney(data.optDouble("money", 0));
        info.setPay_times(data.optInt("pay_times"));
        info.setChannel(data.optString("channel"));
        // Falls back to the "token" field when user_id_token is absent.
        info.setUser_id_token(data.optString("user_id_token", data.optString("token")));
        info.setGameId(data.optString("game_id"));
        info.setTimestamp(data.optString("timestamp"));
        info.setEnv(data.optString("env"));
        info.setCompany_id(data.optString("company_id"));

        // The current user is set before the callback, so code run from onSuccess already sees it.
        CSMasterUtil.currentLoginUser = info;
        JSONObject lastUser = new JSONObject();
        lastUser.put("user_id", info.getUser_id());
        lastUser.put("username", info.getUserName());
        SharedPreferenceUtil.savePreference(context, "cs_current_login_user", lastUser.toString());
        // A missing jwt_token stores "", replacing any token kept from an earlier login.
        SharedPreferenceUtil.savePreference(context, "cs9_jwt_token", data.optString("jwt_token"));
        AppPreference.getInstance(context).setPlatformId(info.getUser_id());
        callBack.onSuccess(info);
    }
}
