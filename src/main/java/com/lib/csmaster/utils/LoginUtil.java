/*
 * Performs a two-step test login over HTTP and reports the result through the caller's callback,
 * which is kept in a field that both steps read. login2AppGame posts the user name, password and
 * device details to a test login endpoint. getUserInfo then URL-encodes the accepted response,
 * posts it to a verify endpoint, and hands that response together with the callback to
 * JsonParseUtil.parseLoginResponse. Each step shows a progress dialog that the user cannot
 * dismiss, and the dialog is dismissed when that request responds or is canceled.
 */
package com.lib.csmaster.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.http.CSMasterAsyTask;
import com.cs.master.http.CSMasterHttp;
import com.cs.master.utils.CSMasterUtil;
import com.cs.master.utils.ConfigUtil;
import com.cs.master.utils.DevicesUtil;
import com.cs.master.utils.JsonParseUtil;
import com.cs.master.utils.NetworkUtil;
import com.lib.csmaster.sdk.CSMasterSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */

public class LoginUtil {

    private Context context;
    /**
     * Set by login2AppGame and read by the response handlers of both request steps.
     */
    private CSMasterCallBack<CSMasterGotUserInfo> masterLoginCallBack;

    public LoginUtil(Context context) {
        this.context = context;
    }

    /**
     * 调用接口获取用户信息
     */
    public void login2AppGame(String userName, String userPwd, final CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        masterLoginCallBack = callBack;
        // With no network, only a toast is shown: the callback is not called and no dialog opens.
        if (!NetworkUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        }
        //显示加载框
        final ProgressDialog dialog = showProgress("正在登陆..");
        Map<String, Object> paramsMap = new HashMap<>();

        // Fields for the login step; gid and game_id both carry the same configured app id.
        paramsMap.put("do", "login");
        paramsMap.put("username", userName);
        paramsMap.put("password", userPwd);
        paramsMap.put("return_json", "1");
        paramsMap.put("platform", "3");
        paramsMap.put("device_imei", DevicesUtil.getIMEI(context));
        paramsMap.put("device_oaid", DevicesUtil.getOaid());
        paramsMap.put("device_model", DevicesUtil.getPhoneModel());
        paramsMap.put("device_os", DevicesUtil.getSysVersion());
        paramsMap.put("device_network", DevicesUtil.buildNetworkState(context));
        paramsMap.put("client", "android");
        paramsMap.put("referer", "sdk_test");
        paramsMap.put("gid", ConfigUtil.getAppgameAppId(context));
        paramsMap.put("referer_ex", "");
        paramsMap.put("ad_param", "");
        paramsMap.put("pkgmd5", "");
        paramsMap.put("cat", "");
        paramsMap.put("app_version_code", DevicesUtil.getVersionCode(context));
        paramsMap.put("app_version_name", DevicesUtil.getVersionName(context));
        paramsMap.put("timestamp", CSMasterUtil.getCurrentTimeStamp());
        paramsMap.put("game_id", ConfigUtil.getAppgameAppId(context));
        paramsMap.put("sdk_version", "3.0.0");
        paramsMap.put("package_name", context.getPackageName());

        CSMasterAsyTask.newInstance().doPost(CSMasterHttp.V3_URL_TEST_LOGIN, paramsMap, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    // Two response shapes are accepted. If code is 1, the "data" object is passed
                    // on. Otherwise, if status is 0, the whole response is passed on. A missing
                    // status reads as -1, so a response with neither key takes the third branch.
                    if (object.optInt("code") == 1) {
                        Log.e("tag", "V3模拟登录成功：" + response);
                        JSONObject data = object.optJSONObject("data");
                        getUserInfo(data.toString());
                    } else if (object.optInt("status", -1) == 0) {
                        Log.e("tag", "V1模拟登录成功：" + response);
                        getUserInfo(object.toString());
                    } else {
                        // On this path only a toast with the server's msg is shown, after the
                        // dialog has already been dismissed.
                        Toast.makeText(context, object.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("tag", "json解析失败：" + e.toString());
                    // A body that is not valid JSON is reported as failure -100103.
                    masterLoginCallBack.onFailed(new CSMasterErrorInfo(-100103, "登录失败"));
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                Log.e("tag", "模拟登录失败：");
                // A canceled request is reported as -100101, the same code the login screen uses
                // for its Cancel button.
                masterLoginCallBack.onFailed(new CSMasterErrorInfo(-100101, "登陆取消"));
            }
        });
    }

    /**
     * 通过data参数获取用户信息token
     */

    private void getUserInfo(final String data) {
        final ProgressDialog dialog = showProgress("获取用户信息..");
        Map<String, Object> paramsMap = new HashMap<>();

        paramsMap.put("cp", CSMasterSDK.getInstance().getChannelName());
        try {
            // The login data is URL-encoded before it goes into the map and is sent under two
            // keys; Java always supports UTF-8, so this catch is not reached in practice.
            paramsMap.put("channel_data", URLEncoder.encode(data, "UTF-8"));
            paramsMap.put("data", URLEncoder.encode(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        paramsMap.put("game_id", ConfigUtil.getAppgameAppId(context));
        paramsMap.put("referer_param", "");
        paramsMap.put("uuid", "");
        paramsMap.put("ad_param", "");
        paramsMap.put("device_imei", DevicesUtil.getIMEI(context));
        paramsMap.put("device_oaid", DevicesUtil.getOaid());
        paramsMap.put("device_os", DevicesUtil.getSysVersion());
        paramsMap.put("device_network", DevicesUtil.buildNetworkState(context));
        paramsMap.put("device_model", DevicesUtil.getPhoneModel());
        paramsMap.put("channel_app_id", ConfigUtil.getAppgameAppId(context));
        paramsMap.put("referer", "");
        paramsMap.put("platform", "3");
        paramsMap.put("cp", CSMasterSDK.getInstance().getChannelName());
        new CSMasterAsyTask().doPost(CSMasterHttp.V3_URL_LOGIN_VERIFY, paramsMap, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    // Parsing and the final success or failure call are left to
                    // parseLoginResponse, which receives the caller's callback; a JSONException
                    // raised there becomes failure -100103.
                    JsonParseUtil.parseLoginResponse(context, response, masterLoginCallBack);
                } catch (JSONException e) {
                    Log.e("tag", e.toString());
                    dialog.dismiss();
                    masterLoginCallBack.onFailed(new CSMasterErrorInfo(-100103, "登录失败"));

                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                // A cancel at this step reports -100103, not the cancel code that the first step
                // uses.
                masterLoginCallBack.onFailed(new CSMasterErrorInfo(-100103, "登录失败"));

            }
        });
    }

    /**
     * 显示进度条
     */
    private ProgressDialog showProgress(String str) {
        // The context must be able to host a dialog, as the login screen's activity does; the
        // dialog is shown right away and returned so that the caller can dismiss it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(str);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
