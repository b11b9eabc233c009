/*
 * Decides whether phone-number one-key login is used and drives its flow. init reads the
 * "quick_mobile_close" switch and sets the static OPEN flag. Only when the switch is open does it
 * initialize the one-key library and report the result. getPhoneInfo prefetches the number only
 * when OPEN is set and records whether it succeeded. openLoginActivity shows a loading dialog kept
 * in a static field, resolves the agreement URLs and opens the authorization page. The callbacks
 * of that page dismiss the loading dialog, fall back to the mobile, account or register dialogs on
 * CSGameSDK.mContext, hand the token to LoginDialog and report events. getProperties reads values
 * from the sdk.properties asset and decrypts them.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cs.csgamesdk.http.response.LoginResponse;
import com.cs.csgamesdk.http.utils.NetWorkUtil;
import com.cs.csgamesdk.sdk.CSCallback;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.widget.LoginDialog;
import com.cs.csgamesdk.widget.LoginOfMobileDialog;
import com.cs.csgamesdk.widget.ProgressDialog;
import com.cs.csgamesdk.widget.RegisterDialog;
import com.cs.report.center.EventItem;
import com.cs.report.center.ReportCenterManager;
import com.cs.master.utils.decrypt.DecryptUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 一键登录帮助类
 *
 */
public class OnekeyLoginSDKUtil {
    /**
     * TAG
     */
    public static String TAG = OnekeyLoginSDKUtil.class.getSimpleName();
    /**
     * 是否开启功能
     */
    public static boolean OPEN = false;

    /**
     * Kept static so the authorization callbacks can dismiss it later. Each openLoginActivity call
     * replaces it with a new dialog.
     */
    private static ProgressDialog progressDialog;

    /**
     * 初始化sdk
     * 开启了一键登录才会调起初始化的接口
     * @param context
     */
    public static void init(Context context){
        // The "0" default leaves the feature on when no switch was stored; only the exact string
        // "1" turns it off. The cast assumes the stored value is a String.
        String switcher = (String) SharedPreferenceUtil.getPreference(context, "quick_mobile_close", "0");
        /**
         * 请求开关，如果开关关闭走原登录逻辑，为打开走一键登录
         */
        if (switcher.equals("1")){
            Log.e("stat","Shanyan close ");
            OPEN = false;
            return;
        }
        Log.e("stat","Shanyan init open");
        // OPEN is set before the asynchronous onInit result arrives, so it reflects only the
        // switch, not whether initialization succeeded.
        OPEN = true;

        //请在闪验控制台应用页中获取对应的 APPID
        String appid = "YOUR_SHANYAN_APP_ID";
        // 初始化闪验
        OneKeyUtil.init(context, appid, false, new OneKeyInitCallBack() {
            @Override
            public void onInit(int code, String result) {
                // 闪验初始化回调
                Log.e("stat","Shanyan onInit code:"+code+" , result:"+result);
                Map<String,Object> param = new HashMap<>();
                param.put("resultCode",code);
                param.put("message", URLEncoder.encode(result));
                // The result code and the URL-encoded message go into the report parameters,
                // whatever the init outcome.
                ReportCenterManager.getInstance().reportEvent(new EventItem(1003,"onkey_init",0,"","",true),param);

            }
        });
    }

    /**
     * 预取号，并记录是否取号成功
     * @param context
     */
    public static void getPhoneInfo(final Context context) {
        // When the switch turned the feature off, no prefetch runs and "cs_has_sim" keeps whatever
        // value it held before.
        if (OPEN) {
            OneKeyUtil.getPhoneInfo(new GetPhoneCallBack() {
                @Override
                public void onGetPhoneInfo(int code, String result) {
                    Log.e("VVV", "Shanyan 预取号： code==" + code+"   result==" + result);
                    Map<String,Object> param = new HashMap<>();
                    param.put("resultCode",code);
                    param.put("message", URLEncoder.encode(result));
                    ReportCenterManager.getInstance().reportEvent(new EventItem(1002,"getPhone",0,"","",true),param);
                    // Only code 1022 stores true; every other code stores false.
                    SharedPreferenceUtil.savePreference(context, "cs_has_sim",(1022 == code));
                }
            });
        }
    }

    /**
     * 拉起一键登录授权页并处理回调
     * @param context
     */
    public static void openLoginActivity(final Context context, final CSCallback<LoginResponse> mCallback) {

        //Loading加载时候的动画
        progressDialog = new ProgressDialog(context);
        // The loading dialog stays up until getOpenLoginAuthStatus dismisses it, which happens on
        // both its success and failure branches.
        progressDialog.show();
        progressDialog.setProgressDialogTitle("加载中...");

        //注册和隐私协议的url
        String registerAgreementUrl;
        boolean closeRegister = CommonUtil.getCloseUserNameRegisrUI(context);
        // A non-empty stored URL takes priority; otherwise the built-in default page is used. The
        // privacy URL below follows the same rule.
        if (!TextUtils.isEmpty((String) SharedPreferenceUtil.getPreference(context, "register_agreement_url", ""))) {
            //优先使用已保存的协议地址
            registerAgreementUrl = (String) SharedPreferenceUtil.getPreference(context, "register_agreement_url", "");
        } else {
            registerAgreementUrl = "https://agreement.example/pages/yhxy.html";
        }

        String privacyAgreementUrl;
        if (!TextUtils.isEmpty((String) SharedPreferenceUtil.getPreference(context, "privacy_agreement_url", ""))) {
            privacyAgreementUrl = (String) SharedPreferenceUtil.getPreference(context, "privacy_agreement_url", "");
        } else {
            privacyAgreementUrl = "https://agreement.example/pages/ysxy.html";
        }

        //拉起授权页
        OneKeyUtil.openLoginActivity(context, context.getResources().getString(ResourceUtil.getStringId(context, "sdk_plat_name")),
                privacyAgreementUrl, registerAgreementUrl, SpConfig.getProtocolState(context), closeRegister, false, new OneKeyLoginCallBack() {
                    @Override
                    public void getOpenLoginAuthStatus(int code, String result) {
                        // With code 1000 the page is showing and only the loading dialog is
                        // removed. Any other code also opens LoginOfMobileDialog, so the user
                        // still has a way to log in.
                        if (1000 == code) {
                            Log.e(TAG, "Shanyan 拉起授权页成功：" +" _code==" + code + "   _result==" + result);
                            ReportCenterManager.getInstance().reportEvent(new EventItem(422,"login_popup",0,"","一键登录",true),null);
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                        } else {
                            Log.e(TAG, "Shanyan 拉起授权页失败：" + " _code==" + code + "   _result==" + result);
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            LoginOfMobileDialog dialog = new LoginOfMobileDialog(CSGameSDK.mContext);
                            dialog.setCallback(mCallback);
                            dialog.show();
                        }
                    }

                    @Override
                    public void getOneKeyLoginStatus(int code, String result) {

                        // Without a connection a toast is shown, and even a 1000 code then takes
                        // the else branch to toMobilePhoneLogin.
                        boolean connected = NetWorkUtil.isConnected(context);
                        if (!connected) {
                            Toast.makeText(context, "网络连接失败,请稍后再试", Toast.LENGTH_SHORT).show();
                        }

                        if (1000 == code && connected) {
                            Log.e(TAG, "Shanyan 用户点击登录获取token成功：" + " _code==" + code + "   _result==" + result);
                            String token = "";
                            try {
                                // If result is not JSON, token stays ""; if the token field is
                                // missing, optString returns "". Either way, login goes ahead with
                                // an empty token.
                                JSONObject jsonObject = new JSONObject(result);
                                token = jsonObject.optString("token");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Map<String, Object> ext = new HashMap<>();
                            ext.put("nickname", "");
                            ext.put("login_type", "一键授权");
                            ext.put("phone", "");
                            ReportCenterManager.getInstance().reportEvent(new EventItem(423, "login_click", 0, "", "手机一键登录", true), ext);

                            LoginDialog loginDialog = new LoginDialog(CSGameSDK.mContext);
                            loginDialog.setCallback(mCallback);
                            // The one-key flag is set before login, so LoginDialog treats the
                            // token as coming from the authorization page rather than from typed
                            // account details.
                            loginDialog.setIsJiYanOneKeyLogin(true);
                            loginDialog.login(CSGameSDK.mContext, "", token, false);
                        } else {
                            toMobilePhoneLogin(CSGameSDK.mContext, mCallback);
                            Log.e(TAG, "Shanyan 用户点击授权页返回：" + " _code==" + code + "   _result==" + result);

                        }
                        // Reported after either branch. Code 1000 records result "success" with
                        // resultCode 0. Any other code, such as 1011, records the raw result text
                        // with resultCode 1. The map's text goes into the event.
                        Map<String, Object> map = new HashMap<>();
                        map.put("_code", code);
                        int resultCode = 0;
                        if (1000 != code) {
                            map.put("result", result);
                            resultCode = 1;
                        } else {
                            map.put("result", "success");
                        }
                        ReportCenterManager.getInstance().reportEvent(new EventItem(501,"sdk_one_key_login_listener",resultCode,"",map.toString(),true),null);
                        Log.e(TAG, "Shanyan 用户点击登录获取token状态:" + (code == 1000 ? "成功" : "失败") + ", _code=="+code+"   _result=="+result);
                    }

                    @Override
                    public void onOtherClick() {

                        // The "other login" choice on the page opens the mobile-number dialog with
                        // the same callback, so its login result reaches the caller too.
                        LoginOfMobileDialog mobileLogin = new LoginOfMobileDialog(CSGameSDK.mContext);
                        mobileLogin.setCallback(mCallback);
                        mobileLogin.show();
                    }

                    @Override
                    public void onLoginClick() {

                        LoginDialog loginDialog = new LoginDialog(CSGameSDK.mContext);
                        loginDialog.setCallback(mCallback);
                        loginDialog.show();
                    }


                    @Override
                    public void onRegistClick() {
                        RegisterDialog registerDialog = new RegisterDialog(CSGameSDK.mContext);
                        registerDialog.setCallback(mCallback);
                        registerDialog.show();
                    }

                    @Override
                    public void onKefuClick() {
                        // CSServerActivity is started from the context passed to
                        // openLoginActivity, not from CSGameSDK.mContext.
                        Intent intent = new Intent(context, CSServerActivity.class);
                        context.startActivity(intent);
                    }


                    @Override
                    public void onCheck(boolean check) {
                        //记录状态
                        SpConfig.storeProtocolState(context, check);
                    }

                    @Override
                    public void onWechatClick() {
                        Map<String, Object> ext = new HashMap<>();
                        ext.put("nickname", "");
                        ext.put("login_type", "微信登录");
                        ext.put("phone", "");
                        // Only reports the click; no login dialog is opened from this callback.
                        ReportCenterManager.getInstance().reportEvent(new EventItem(423, "login_click", 0, "", "微信登录", true), ext);
                    }
                });
        // Reported right after the page is requested, before any callback result is known.
        ReportCenterManager.getInstance().reportEvent(new EventItem(391,"mobile_authority_window",0,"","",true),null);

    }


    /**
     * 根据capr配置进入手机号登录或注册页面
     */
    private static void toMobilePhoneLogin(Context context, CSCallback<LoginResponse> mCallback) {
        //开启手机登录 true 进入登录 false 注册
        boolean capr = "1".equals(DevicesUtil.loadGradleConfig(context, "capr"));
        // Only a configured value of exactly "1" opens the mobile-number login. A missing or other
        // value opens registration instead.
        if (capr) {
            LoginOfMobileDialog dialog = new LoginOfMobileDialog(CSGameSDK.mContext);
            dialog.setCallback(mCallback);
            dialog.show();
        } else {
            RegisterDialog dialog = new RegisterDialog(CSGameSDK.mContext);
            dialog.setCallback(mCallback);
            dialog.show();
        }
    }

    //读取sdk.properties中一些参数
    public static String getProperties(Context context, String key) {
        Properties properties = new Properties();
        InputStream inputStream = null;

        try {
            // A missing or unreadable asset makes the method return null before any key is looked
            // up.
            inputStream = context.getAssets().open("sdk.properties");
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            return null;
        }

        //值为空时返回null，否则解密后返回
        if (TextUtils.isEmpty(properties.getProperty(key, "").trim())) {
            return null;
        }

        // Only non-empty trimmed text reaches DecryptUtil.decrypt, and its output is returned as
        // is.
        return DecryptUtil.decrypt(properties.getProperty(key, "").trim());
    }

}
