/*
 * Runs a phone-number login dialog where the user requests an SMS code and signs in with it, or
 * signs in again with a saved token. initViews fixes the order of setup. It lays out the agreement
 * text and login options first, then loads game parameters, the code timer, the prefilled account
 * and a marquee request, and then attaches listeners. The login button and the dialog's show
 * listener both go through login(), which picks SMS or token login from mIsAutoLogin and
 * haveLastTimesPhoneToken. The two-argument login builds an RSA-encrypted request and, on success,
 * stores session data, saves the account in the background, fetches anti-addiction settings and
 * passes the result to LoginTools. mLastLoginAccount is only read during processLogic, so
 * setLastLoginAccount has an effect only when called before initViews runs.
 */
package com.cs.csgamesdk.widget;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.cs.csgamesdk.entity.Account;
import com.cs.csgamesdk.entity.GameParams;
import com.cs.csgamesdk.http.bean.ResponseRootBeanT;
import com.cs.csgamesdk.http.response.LoginResponse;
import com.cs.csgamesdk.http.response.MarqueeResponse;
import com.cs.csgamesdk.http.utils.AppUtil;
import com.cs.csgamesdk.http.utils.CSAccessTokenManager;
import com.cs.csgamesdk.http.utils.CSGameSDKMasterNoChangeDomainAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.http.utils.HttpUtil;
import com.cs.csgamesdk.http.utils.NetWorkUtil;
import com.cs.csgamesdk.sdk.CSCallback;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.sdk.StatisticsManager;
import com.cs.csgamesdk.util.AuthCodeTimer;
import com.cs.csgamesdk.util.Base64;
import com.cs.csgamesdk.util.CSMediaUtil;
import com.cs.csgamesdk.util.CSServerActivity;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.DeviceManager;
import com.cs.csgamesdk.util.DevicesUtil;
import com.cs.csgamesdk.util.EmulatorDetector;
import com.cs.csgamesdk.util.Logger;
import com.cs.csgamesdk.util.LoginTools;
import com.cs.csgamesdk.util.OnekeyLoginSDKUtil;
import com.cs.csgamesdk.util.ResourceUtil;
import com.cs.csgamesdk.util.RsaTool;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.util.SpConfig;
import com.cs.csgamesdk.util.UniqueIDUtil;
import com.cs.csgamesdk.util.annotations.Click;
import com.cs.csgamesdk.util.annotations.Content;
import com.cs.csgamesdk.util.annotations.ViewField;
import com.lib.csmaster.sdk.CsGameSoRefl;
import com.cs.report.center.EventItem;
import com.cs.report.center.ReportCenterManager;
import com.cs.verificationcode2.api.CaptchaCallback;
import com.cs.verificationcode2.api.CaptchaDialogManager;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields annotated with ViewField are bound to the named layout views, and methods annotated with
 * Click handle taps on the named view ids.
 */
@Content("cs_dialog_phone_login")
public class LoginOfMobileDialog extends AbsDialog {
    private String TAG = LoginOfMobileDialog.class.getSimpleName();
    /**
     * The same callback is handed to LoginDialog, RegisterDialog, one-key login and LoginTools, so
     * whoever set it gets the final result whichever screen finishes the login; failures reach it
     * through LoginTools.loginFailureBackUser, and only when it is not null.
     */
    private CSCallback<LoginResponse> mCallback;
    @ViewField("et_login_username")
    private EditText mEtUserName;
    @ViewField("et_login_code")
    private EditText mEtPhoneCode;
    @ViewField("btn_login_login")
    private Button mBtnLogin;
    @ViewField("ll_account_login")
    private LinearLayout ll_account_login;
    @ViewField("ll_login_register")
    private LinearLayout ll_login_register;
    @ViewField("ll_login_oneKey")
    private LinearLayout ll_login_oneKey;
    @ViewField("btn_mobilefindpwd_validatecode")
    private Button btn_mobilefindpwd_validatecode;
    @ViewField("img_login_more")
    private ImageView mImgLoginMore;
    @ViewField("login_rlayout_username")
    private RelativeLayout mRlayoutUserName;
    /**
     * Set from CSGameSDK.mGameParams in processLogic and again in login if still null;
     * reqValidateCode reads the referer from it.
     */
    private GameParams mGameParams;
    /**
     * Created once in processLogic as a 60 s countdown with 1 s ticks bound to the code button; it
     * is started only after the server confirms the SMS was sent.
     */
    private AuthCodeTimer timer;
    /**
     * Together with haveLastTimesPhoneToken this selects the token endpoint; it is cleared after
     * any response code other than 1 that reaches the common failure step, so the next attempt
     * needs an SMS code.
     */
    private boolean mIsAutoLogin;

    /**
     * When true, a successful login is treated as a quick registration: registercode becomes 1
     * unless a later branch overrides it, the "registered" preference is cleared and the success
     * dialog is skipped.
     */
    private boolean isRegister = false;
    @ViewField("cbx_register_jq_procotol")
    private CheckBox mCbxJQProtocol;
    @ViewField("txt_register_jq_protocol")
    private TextView mTxtJQProtocol;
    /**
     * Registered in onStart and released in onStop; null means no receiver is currently
     * registered.
     */
    private ModifyPasswordReceiver modifyPasswordReceiver;
    /**
     * Filled on each SMS login with the random prefix plus the code; it is saved with the account
     * only when the server reports a newly registered user.
     */
    private String userNewPW="";

    private boolean isLocalMobileLogin;
    private Context mContext;
    private Account mLastLoginAccount;
    /**
     * Last reported key and when it was reported, used by onKeyDown to limit repeated reports of
     * the same key to one per KEY_DEBOUNCE_INTERVAL (60,000 ms).
     */
    private int lastKeyCode = -1;
    private long lastKeyTime = 0;
    private static final long KEY_DEBOUNCE_INTERVAL = 60 * 1000;
    @ViewField("iv_login_kefu")
    private ImageView kefu;

    public LoginOfMobileDialog(Context context) {
        super(context, 0.8240741f);
        mContext = context;
    }

    @Override
    protected void initViews() {
        // findViewById runs first to build the agreement text and layout, and processLogic sets
        // the checkbox from stored state before setListener attaches the change listener, so
        // restoring the saved state does not write it straight back.
        findViewById();
        processLogic();
        setListener();
        // Reports the popup event (id 422) once per initViews call, before any user action.
        ReportCenterManager.getInstance().reportEvent(new EventItem(422, "login_popup", 0, "", "手机登录", true), null);

    }

    public void setCallback(CSCallback<LoginResponse> callback) {
        mCallback = callback;
    }

    /**
     * Auto-login only fires when this flag is combined with a saved phone token found when the
     * dialog is shown.
     */
    public void setIsAutoLogin(boolean isAutoLogin) {
        Log.e(TAG, "手机+验证码自动登录 " + isAutoLogin);
        mIsAutoLogin = isAutoLogin;
    }

    public void setIsRegister(boolean register) {
        isRegister = register;
    }

    /**
     * The flag only appears in login's log output and does not change the request.
     */
    public void setIsLocalMobileLogin(boolean isLogin) {
        isLocalMobileLogin = isLogin;
    }

    /**
     * Set to true in the OnShowListener when initAccount found a token; reset to false after a
     * failed login so later clicks fall back to the SMS path.
     */
    private boolean haveLastTimesPhoneToken;//是否存在记住状态的手机号码 是否存在token

    @Click("btn_login_login")
    private void loginClick(View view) {
        login();
    }

    //一键登录
    @Click("ll_login_oneKey")
    private void oneKeyLogin(View view) {
        // Dismisses this dialog before opening the one-key login activity, which receives the same
        // callback so its result reaches the original caller.
        dismiss();
        OnekeyLoginSDKUtil.openLoginActivity(getContext(), mCallback);
    }

    @Click("ll_login_register")
    private void registerClick(View view) {
        accessRegister();
    }

    @Click("img_login_more")
    private void moreClick(View view) {
        multiAccountShow();
    }

    @Click("ll_account_login")
    private void backLoginClick(View view) {
        // Returns to the account login dialog with auto-login and registration off and no
        // preselected account.
        backLogin(false, false, null);
    }

    /**
     * 进入客服
     */
    @Click("iv_login_kefu")
    private void serviceClick(View view) {
        // Sends a customer-service event (id 1002) carrying the current SDK user name and the
        // public device data, then opens CSServerActivity in its "kefu" mode.
        Map<String, Object> params = new HashMap<>();
        params.put("login_account", CSGameSDK.userName);
        params.put("sdk_position", "1");
        params.put("kefu_type", "1");
        params.putAll(DevicesUtil.getpublicData(mContext));
        ReportCenterManager.getInstance().reportEvent(new EventItem(1002, "kefu_consult", 0, "", "", true), params);
        Intent intent = new Intent(mContext, CSServerActivity.class);
        intent.putExtra("type", "kefu");
        mContext.startActivity(intent);
    }

    /**
     * 获取验证码
     *
     * @param view
     */
    @Click("btn_mobilefindpwd_validatecode")
    private void getValidatecodeClick(View view) {
        // The phone format is checked locally first; an invalid number shows a message and nothing
        // is sent or reported.
        final String phoneNumber = mEtUserName.getText().toString();
        if (!CommonUtil.isPhoneNumber(phoneNumber)) {
            CommonUtil.showMessage(getContext(), "手机号码格式不正确");
            return;
        }
        ReportCenterManager.getInstance().reportEvent(new EventItem(192, "mobile_login_code", 0, "", "获取验证码", true), null);
        // The limited flag passed to the callback is not consulted here; the captcha type alone
        // decides. Type 0 sends the code request at once with empty captcha data, and any other
        // type first shows that captcha dialog.
        EmulatorDetector.isLoginLimited(mContext, new EmulatorDetector.DetectCallback() {
            @Override
            public void hasLimited(boolean limited) {
                int captcha_type = EmulatorDetector.getRegCaptcha_type();
                if (captcha_type == 0) {
                    reqValidateCode(phoneNumber, "");
                } else {
                    CaptchaDialogManager.show(mContext, captcha_type, new CaptchaCallback() {
                        @Override
                        public void onSuccess(String captcha_data_json) {
                            reqValidateCode(phoneNumber, captcha_data_json);
                        }

                        // Captcha failure and cancel do nothing, so no code request is sent and
                        // the countdown is not started; the user can tap the button again.
                        @Override
                        public void onFailure(String msg) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void reqValidateCode(final String phoneNumber, String captcha_data) {
        // Both username and mobile carry the same number; send_type and type are fixed at "1" for
        // this login flow.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("username", phoneNumber);
        params.put("mobile", phoneNumber);
        params.put("send_type", "1");
        params.put("type", "1");
        // The captcha result JSON is URL-encoded before it goes into the map; when there is none
        // an empty string is sent so the key is always present. UTF-8 is always supported in Java,
        // so the catch branch does not run in practice.
        if (!TextUtils.isEmpty(captcha_data)) {
            try {
                params.put("captcha_data", URLEncoder.encode(captcha_data, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            params.put("captcha_data", "");
        }
        // The server id comes from the preference key "cs__server_id" and defaults to an empty
        // string when none is stored.
        params.put("server", (String) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "cs__server_id", ""));
        params.put("referer", mGameParams.getReferer());
        params.putAll(DevicesUtil.getpublicData(getContext()));
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(mContext, "/v2/user/send_captcha", params, null, false, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String result) {
                // action_value 0 means the SMS was sent and 1 means it failed; the report sends
                // the phone on success and "phone:message" on failure, for example
                // "13800000000:<server msg>".
                int action_value = 0;
                String err_msg = "";
                try {
                    JSONObject jobj = new JSONObject(result);
                    int code = jobj.getInt("code");
                    if (code == 1) {
                        CommonUtil.showMessage(mContext, "短信验证码已发送到您的手机");
                        // The countdown starts only after server code 1, so the button stays
                        // usable when sending fails.
                        timer.start();
                    } else {
                        err_msg = jobj.optString("msg");
                        CommonUtil.showMessage(getContext(), jobj.getString("msg"));
                        action_value = 1;
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON counts as a failure, but no message is
                    // shown to the user.
                    e.printStackTrace();
                    action_value = 1;
                }
                ReportCenterManager.getInstance().reportEvent(new EventItem(193, "mobile_login_code_result", action_value, "", action_value == 0 ? phoneNumber : (phoneNumber + ":" + err_msg), true), null);
            }

            @Override
            public void onCancel() {
                // Network-level failure shows a toast and reports event 193 with action value 1.
                CommonUtil.showMessage(getContext(), "下发验证码失败");
                Logger.e("下发验证码失败");
                ReportCenterManager.getInstance().reportEvent(new EventItem(193, "mobile_login_code_result", 1, "", phoneNumber + ":下发验证码失败", true), null);
            }

        });
    }

    /**
     * Dismisses this dialog and opens LoginDialog with the given flags, the account to prefill and
     * the same callback.
     */
    private void backLogin(boolean isRegister, boolean isAutoLogin, Account lastLoginAccount) {
        dismiss();
        LoginDialog mLoginDialog = new LoginDialog(getContext());
        mLoginDialog.setIsAutoLogin(isAutoLogin);
        mLoginDialog.setCallback(mCallback);
        mLoginDialog.setIsRegister(isRegister);
        mLoginDialog.setLastLoginAccount(lastLoginAccount);
        mLoginDialog.show();
    }

    /**
     * Opens the Agreement activity with the type string chosen by the clicked span in
     * setAgreementText.
     */
    private void showNoticeDialog(final String type) {
        Intent intent = new Intent();
        intent.setClass(getContext(), Agreement.class);
        intent.putExtra("type", type);
        getContext().startActivity(intent);
    }

    /**
     * The arrow icon is switched to its "up" image while the popup is open and back in onDismiss.
     * The popup width matches the username row so the list lines up under it.
     */
    private void multiAccountShow() {
        //切换下拉箭头图标
        mImgLoginMore.setImageResource(ResourceUtil.getDrawableId(getContext(), "cs_login_moreup"));
        MultiAccountPopupWindow pop = new MultiAccountPopupWindow(getContext(), mRlayoutUserName.getWidth(), 2);
        pop.setOnItemClickListener(new MultiAccountPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(Account userAccountInfo) {
                // Choosing a history entry fills the field only when its user name is a phone
                // number; other accounts leave the field unchanged.
                if (null != userAccountInfo) {
                    if (CommonUtil.isPhoneNumber(userAccountInfo.getUserName())) {
                        mEtUserName.setText(userAccountInfo.getUserName());
                    }
                    Logger.e("tag", "选中的历史手机号码：" + mEtUserName.getText().toString());
                }
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Logger.e("tag", "密码：" + password);
                mImgLoginMore.setImageResource(ResourceUtil.getDrawableId(getContext(), "cs_login_moredown"));
            }
        });
        pop.showAsDropDown(mRlayoutUserName);
    }

    private String password;

    public void setLastLoginAccount(Account lastLoginAccount) {
        mLastLoginAccount = lastLoginAccount;
    }

    /**
     * 进入注册界面，模拟器受限时给出提示
     */
    private void accessRegister() {
        // Registration is offered only when the user-name register UI is not closed. On a limited
        // emulator a toast is shown and this dialog stays open; otherwise this dialog is swapped
        // for RegisterDialog with the same callback.
        if (!CommonUtil.getCloseUserNameRegisrUI(mContext)) {
            EmulatorDetector.isRegisterLimited(getContext(), new EmulatorDetector.DetectCallback() {
                @Override
                public void hasLimited(boolean limited) {
                    if (limited) {
                        Toast.makeText(getContext(), "暂不支持模拟器注册，请前往手机端注册", Toast.LENGTH_SHORT).show();
                    } else {
                        dismiss();
                        RegisterDialog mRegisterDialog = new RegisterDialog(getContext());
                        mRegisterDialog.setCallback(mCallback);
                        mRegisterDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Used only as the isMobileLoginbyToken value in reportEventLoginRes.
     */
    private boolean isMobileTokenLogin;

    public void setMobileTokenLogin(boolean isMobileTokenLogin) {
        this.isMobileTokenLogin = isMobileTokenLogin;
    }

    /**
     * Builds, encrypts and sends the login request. With haveLastTimesPhoneToken and mIsAutoLogin
     * both true it uses token_login with the stored access token; otherwise it uses captcha_login
     * with the phone and SMS code. is_force_login is true only for the retry started from the -100
     * dialog.
     */
    public void login(final Context context, final String userName, final String sms_code, boolean is_force_login) {
        Logger.e("sclogin phoneLogin", "userName==" + userName);
        Logger.e("sclogin phoneLogin", "isLocalMobileLogin==" + isLocalMobileLogin + " mIsAutoLogin==" + mIsAutoLogin + " haveLastTimesPhoneToken==" + haveLastTimesPhoneToken);
        // Default endpoint for SMS login; it is switched to the token endpoint further down when a
        // token login applies.
        String reqUrl = "/user/encrypt/captcha_login";

        // The float menu is hidden before any check, so it stays hidden even when validation
        // returns early.
        FloatMenuManager.getInstance().hideFloatMenu();
        if (context == null) {
            Logger.e("sclogin phoneLogin", "context == null");
        } else {
            Logger.e("sclogin phoneLogin", "context != null");
        }
        //------------------------------自动登录时默认勾选协议-----------------------
        if (mIsAutoLogin) {
            Logger.e("sclogin phoneLogin", "mIsAutoLogin ==true");
            mCbxJQProtocol.setChecked(true);
        }

        // A missing checkbox skips the agreement check entirely; an unticked one stops the login
        // with a prompt.
        if (mCbxJQProtocol == null) {
            Logger.e("sclogin phoneLogin", "mCbxJQProtocol == null");
        } else if (!mCbxJQProtocol.isChecked()) {
            Logger.e("sclogin phoneLogin", "mIsAutoLogin ==请选择Example用户协议");
            CommonUtil.showMessage(getContext(), "请勾选同意用户协议及隐私政策");
            return;
        }
        Logger.e("sclogin phoneLogin", "mIsAutoLogin ==已经同意Example用户协议 或者是自动登录");

        // Falls back to UniqueIDUtil's id when no IMEI is available; the value is only passed to
        // the native rqParams call below.
        String imei = DeviceManager.getInstance().getImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = UniqueIDUtil.getUniqueId(context);
        }
        String os = "Android";
        String model = Build.MODEL;
        String systemVersion = os + " " + Build.VERSION.RELEASE;
        NetWorkUtil.getNetworkType(context);
        String referer_ex = StatisticsManager.getReferer(context);
        String ad_param = StatisticsManager.getAdParam(context);
        String appId = AppUtil.getMetaValue(context, "app_id");
        final Map<String, Object> params = new HashMap<>();
        // Token login skips the phone format check and sends no captcha or password. SMS login
        // requires a valid phone and sends the code plus a password made of
        // generateRandomString(2)'s output followed by the code, so code 123456 gives a password
        // ending in 123456.
        if (haveLastTimesPhoneToken && mIsAutoLogin) {
            reqUrl = "/user/encrypt/token_login";
            params.put("access_token", CSAccessTokenManager.getToken(context));
        } else {
            if (!CommonUtil.isPhoneNumber(userName)) {
                CommonUtil.showMessage(context, "手机号码格式错误");
                return;
            }
            params.put("captcha", sms_code);
            userNewPW = CommonUtil.generateRandomString(2) + sms_code;
            params.put("password", userNewPW);//账号手机号，密码 随机字符串+验证码
            params.put("reg_client_mode", "0");
            params.put("login_type", "0");
        }
        // force_login is added only on the confirmed retry after the -100 response.
        if (is_force_login) {
            params.put("force_login", 1);//强制登录
        }
        //------------------------------验证开关------------------------
        if (((String) SharedPreferenceUtil.getPreference(context, "login_verify", "0")).equals("1")) {
            try {
                String gameId = TextUtils.isEmpty(CSGameSDK.mGameParams.getGameId()) ? "" : CSGameSDK.mGameParams.getGameId();
                String jniInfo = CsGameSoRefl.getInstance().rqParams(context, gameId, imei);
                if (jniInfo.contains("&")) {
                    String jieguo = jniInfo.substring(0, jniInfo.indexOf("&"));
                    String jieguo2 = jniInfo.substring(jniInfo.indexOf("&") + 1, jniInfo.length());
                    Logger.e("substring", "\njniInfo:" + jniInfo + "\njieguo:" + jieguo + "\njieguo2:" + jieguo2);
                    params.put("pkgmd5", URLEncoder.encode(jieguo, "UTF-8"));
                    params.put("cat", URLEncoder.encode(jieguo2, "UTF-8"));
                } else {
                    params.put("pkgmd5", URLEncoder.encode(jniInfo, "UTF-8"));
                }
            } catch (Exception e) {
                params.put("pkgmd5", "error");
                e.printStackTrace();
            }
        } else {
            params.put("pkgmd5", "nullData");
        }

        // Uses the same condition as the endpoint choice, so a token login always sends do=login
        // and an SMS login always sends do=register with sms_notice.
        if (haveLastTimesPhoneToken && mIsAutoLogin) {
            params.put("do", "login");
        } else {
            params.put("do", "register");
            params.put("sms_notice", "1");
        }
        params.put("cellphone", '1');
        params.put("username", userName);
        params.put("return_json", "1");
        params.put("referer_ex", referer_ex);
        params.put("ad_param", ad_param);
        params.put("app_id", appId);
        // Client time in milliseconds, sent as a string.
        params.put("timestamp", System.currentTimeMillis() + "");
        if (mGameParams == null) {
            mGameParams = CSGameSDK.mGameParams;
        }
        // Prefers the SDK game id; when it is null or empty, the integer manifest meta-data
        // APPGAME_APPID is used instead, converted to a string.
        String gameId = "";
        if (CSGameSDK.mGameParams != null) {
            gameId = CSGameSDK.mGameParams.getGameId();
        }
        if (TextUtils.isEmpty(gameId)) {
            gameId = AppUtil.getMetaValueInt(CSGameSDK.mContext, "APPGAME_APPID") + "";
        }
        params.put("gid", gameId);
        params.putAll(DevicesUtil.getpublicData(context));

        Logger.e("sclogin phoneLogin", "登录参数：" + params.keySet());
        //-----------------------------RSA加密-----------------------------
        Map<String, Object> paramsNew = new HashMap<>();
        // The whole parameter map is turned into one string and RSA-encrypted into "data"; only
        // the ciphertext, the method and the public device data are sent as plain fields.
        String paramStr = HttpUtil.prepareParam(params);//参数字符串化
        paramsNew.put("data", RsaTool.encrypt(paramStr));//RSA加密后的参数
        paramsNew.put("method", "POST");
        paramsNew.putAll(DevicesUtil.getpublicData(getContext()));
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(getContext(), reqUrl, paramsNew, "正在手机号登录...", false, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String result) {
                // Result report defaults: event 195 with action value 0 for success, and
                // registercode -1 when no registration branch applies.
                int actionValue = 0;
                int actionId = 195;
                String actionName = "mobile_login_login_result";
                String mUserName = userName;
                String loginReferer = "";
                int registercode = -1;//1 快速注册，2 新手机号注册，3 七天注册
                try {
                    Logger.e("sclogin phoneLogin", "登录结果返回");
                    // An empty body is reported as a network error and leaves the auto-login flags
                    // untouched.
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(mContext, "网络出错请稍后重试", Toast.LENGTH_LONG).show();
                        actionValue = 1;
                        reportEventLoginRes(mUserName, actionId, actionName, actionValue, loginReferer, "网络出错请稍后重试", registercode);
                        return;
                    }
                    TypeReference<ResponseRootBeanT<LoginResponse>> typeRef = new TypeReference<ResponseRootBeanT<LoginResponse>>() {
                    };
                    // The TypeReference keeps the generic LoginResponse type so fastjson fills
                    // data as a LoginResponse. Any parse or number conversion error drops into the
                    // catch at the end and is reported as a failure.
                    final ResponseRootBeanT<LoginResponse> dataBean = JSON.parseObject(result, typeRef.getType());
                    // Success needs code 1 and non-null data. Code 1 with null data takes the
                    // generic failure branch, but because the code is 1 the flag reset and message
                    // below are skipped.
                    if (Integer.valueOf(dataBean.getCode()) == 1 && dataBean.getData() != null) {
                        final LoginResponse data = dataBean.getData();
                        loginReferer = data.getReferer();
                        mUserName = data.getUsername();
                        CSGameSDK.userName = data.getUsername();
                        CSGameSDK.userId = data.getUser_id();
                        // The phone is recorded only when the server says the account has a bound
                        // cellphone ("1"); otherwise userPhone is cleared to null.
                        CSGameSDK.userPhone = "1".equals(data.getBind_cellphone()) ? data.getPhone() : null;

                        final int is_register = data.getIs_register();  //是否新注册用户
                        final int re_active = data.getRe_active();

                        Log.e("sclogin phoneLogin", "LogoutTag =false= is_register=" + is_register + " re_active=" + re_active);
                        SharedPreferenceUtil.savePreference(mContext, "LogoutTag", false);

                        // The three registration checks run in order and each later match
                        // overwrites registercode: isRegister gives 1, re_active gives 3,
                        // is_register gives 2. So a quick registration that is also a new phone
                        // reports 2. Each matching branch calls CSMediaUtil.regist on its own.
                        if (isRegister) {
                            registercode = 1;
                            Log.e("sclogin phoneLogin", "快速注册用户");
                            HashMap<String, Object> regist_map = new HashMap<>();
                            regist_map.put("regist_type", "mobile");
                            CSMediaUtil.getInstance().regist(mContext, data.getUsername(), "mobile", null);
                        }

                        if (1 == data.getRe_active()) {
                            registercode = 3;
                            Log.e("sclogin phoneLogin", "getRe_active 七天注册 username:" + data.getUsername());
                            HashMap<String, Object> regist_map = new HashMap<>();
                            regist_map.put("regist_type", "mobile");
                            regist_map.put("re_active", "1");
                            CSMediaUtil.getInstance().regist(mContext, data.getUsername(), "mobile", regist_map);
                        }

                        if (is_register == 1) {
                            registercode = 2;//新手机号注册用户
                            Log.e("sclogin phoneLogin", "新手机号码注册用户");
                            HashMap<String, Object> regist_map = new HashMap<>();
                            regist_map.put("regist_type", "mobile");
                            CSMediaUtil.getInstance().regist(mContext, data.getUsername(), "mobile", regist_map);
                        }

                        // Every successful login is reported to CSMediaUtil as a mobile login and
                        // sets its user id to the user name, whether or not a registration was
                        // reported above.
                        CSMediaUtil.getInstance().login(context, data.getUsername(), "mobile", null);
                        CSMediaUtil.getInstance().setUserId(context, data.getUsername(), null);

                        SharedPreferenceUtil.savePreference(mContext, "userName", data.getUsername());//用户名
                        Logger.e("sclogin phoneLogin", "saveLoginAccount===");
                        SharedPreferenceUtil.savePreference(mContext, "login_type", "mobile");//用户登录方式

                        CommonUtil.getCurrentTime(11);
                        // The dialog is dismissed before global login state is set and before the
                        // account is saved.
                        dismiss();
                        CSGameSDK.isLogined = true;
                        SharedPreferenceUtil.savePreference(mContext, "referer", data.getReferer());
                        SharedPreferenceUtil.savePreference(mContext, "session_id", data.getSessionId());
                        // The JWT saved here is what CSAccessTokenManager.getToken returns for the
                        // next token login and for the marquee request.
                        CSAccessTokenManager.saveToken(mContext, data.getJwt_token());
                        // Account saving runs on a background thread that nothing waits for. Both
                        // the "cslogin" and "csloginhistory" lists get the account; a new
                        // registration stores the generated password, while an existing account
                        // stores an empty one.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (is_register == 1) {
                                    CommonUtil.getCurrentTime(1102);
                                    CommonUtil.saveLoginAccount(mContext, data.getUsername(), userNewPW, data.getSessionId(), "cslogin");
                                    CommonUtil.getCurrentTime(1103);
                                    CommonUtil.saveLoginAccount(mContext, data.getUsername(), userNewPW, data.getSessionId(), "csloginhistory");
                                    CommonUtil.getCurrentTime(1104);
                                } else {
                                    CommonUtil.getCurrentTime(1107);
                                    CommonUtil.saveLoginAccount(mContext, data.getUsername(), "", data.getSessionId(), "cslogin");
                                    CommonUtil.getCurrentTime(1108);
                                    CommonUtil.saveLoginAccount(mContext, data.getUsername(), "", data.getSessionId(), "csloginhistory");
                                    CommonUtil.getCurrentTime(1109);
                                }

                                if (isRegister) {
                                    SharedPreferenceUtil.savePreference(mContext, "registered", false);
                                }

                                int age = data.getAge();
                                String id_card = data.getId_card();
                                // An id card means the account is real-name verified and the
                                // server age is stored; without one, age 0 is stored.
                                if (!TextUtils.isEmpty(id_card)) {
                                    SharedPreferenceUtil.savePreference(mContext, "cs_user_age", data.getAge());
                                } else { //未实名
                                    SharedPreferenceUtil.savePreference(mContext, "cs_user_age", 0);
                                }
                            }
                        }).start();
                        // Fetches anti-addiction settings with the new JWT. This request and the
                        // account thread both run while loginSuccess continues, and failures or
                        // cancellation leave the earlier preferences in place.
                        Map<String, Object> antiAddictionParams = new HashMap<>();
                        antiAddictionParams.put("game_id", CSGameSDK.mGameParams.getGameId());
                        antiAddictionParams.put("access_token", data.getJwt_token());
                        antiAddictionParams.putAll(DevicesUtil.getpublicData(mContext));
                        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(mContext, "/nppa/config", antiAddictionParams, null, false, new CSMasterHttpCallBack() {
                            @Override
                            public void onResponse(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (1 == jsonObject.optInt("code")) {
                                        // A response without a data object throws inside the block
                                        // and is swallowed by the general catch, so nothing is
                                        // stored.
                                        int gameTime = jsonObject.optJSONObject("data").optInt("gameTime");
                                        SharedPreferenceUtil.savePreference(mContext, "cs_game_time", gameTime);
                                        String antiAddictionOpen = jsonObject.optJSONObject("data").optString("antiAddictionOpen");
                                        SharedPreferenceUtil.savePreference(mContext, "antiAddictionOpen", antiAddictionOpen);
                                        String antiAddictionFakeOpen = jsonObject.optJSONObject("data").optString("antiAddictionFakeOpen");
                                        // The two fake-open switches are saved only when present,
                                        // so an empty value keeps whatever was stored before.
                                        if (!TextUtils.isEmpty(antiAddictionFakeOpen)) {
                                            SharedPreferenceUtil.savePreference(mContext, "antiAddictionFakeOpen", antiAddictionFakeOpen);
                                        }
                                        String antiAddictionPayFakeOpen = jsonObject.optJSONObject("data").optString("antiAddictionPayFakeOpen");
                                        if (!TextUtils.isEmpty(antiAddictionPayFakeOpen)) {
                                            SharedPreferenceUtil.savePreference(mContext, "antiAddictionPayFakeOpen", antiAddictionPayFakeOpen);
                                        }

                                    }
                                } catch (com.alibaba.fastjson.JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        // UserToken is set before loginSuccess so the launch notice and the game
                        // callback can read it.
                        CSGameSDK.UserToken = data.getToken();
                        loginSuccess(data.getUsername(), data.getBind_cellphone(), data.getId_card(), data);

                    } else {
                        // Code -13 shows a notice with a single acknowledging action that does
                        // nothing. It reports the failure and returns before the common reset, so
                        // the auto-login flags stay as they were.
                        if (Integer.valueOf(dataBean.getCode()) == -13) {
                            actionValue = 1;
                            Logger.e("sclogin phoneLogin", dataBean.getCode() + " " + dataBean.getMsg());
                            CSShowTipsDialog dialog = new CSShowTipsDialog(mContext);
                            dialog.initData("账号注销提醒", dataBean.getMsg() + "", "取消", "我知道了", 2, new CSShowTipsDialog.OnClickListenerCallBack() {
                                @Override
                                public void onClickListener(Boolean isConfirm) {

                                }
                            });
                            dialog.show();
                            reportEventLoginRes(mUserName, actionId, actionName, actionValue, loginReferer, result, registercode);
                            return;
                        } else if (Integer.valueOf(dataBean.getCode()) == -100) {
                            actionValue = 1;
                            Logger.e("sclogin phoneLogin", dataBean.getCode() + " " + dataBean.getMsg());
                            CSShowTipsDialog dialog = new CSShowTipsDialog(mContext);
                            dialog.initData("账号注销提醒", dataBean.getMsg() + "", "取消", "继续登录", 1, new CSShowTipsDialog.OnClickListenerCallBack() {
                                @Override
                                public void onClickListener(Boolean isConfirm) {
                                    Logger.e("TAG", "isConfirm:" + isConfirm);
                                    if (isConfirm) {
                                        LoginResponse data = dataBean.getData();
                                        login(mContext, data.getUsername(), mEtPhoneCode.getText().toString().trim(), true);
                                    }
                                }
                            });
                            dialog.show();
                            reportEventLoginRes(mUserName, actionId, actionName, actionValue, loginReferer, result, registercode);
                            return;
                        } else if (Integer.valueOf(dataBean.getCode()) == -400208) {
                            actionValue = 1;
                            Logger.e("sclogin phoneLogin", dataBean.getCode() + " " + dataBean.getMsg());
                            CSShowTipsDialog dialog = new CSShowTipsDialog(mContext);
                            dialog.initData("温馨提醒", dataBean.getMsg() + "", "退出游戏", "退出游戏", 3, new CSShowTipsDialog.OnClickListenerCallBack() {
                                @Override
                                public void onClickListener(Boolean isConfirm) {
                                    Logger.e("TAG", "isConfirm:" + isConfirm);
                                    if (isConfirm) {
                                        System.exit(1);
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        killAllProcess();
                                    }
                                }
                            });
                            dialog.show();
                            reportEventLoginRes(mUserName, actionId, actionName, actionValue, loginReferer, result, registercode);
                            return;
                        } else {
                            actionValue = 1;
                            if (!mIsAutoLogin) {
                                if (mCallback != null) {
                                    LoginTools.loginFailureBackUser(mCallback);
                                }
                            }
                        }
                    }
                    // Every non-1 code that reaches this point turns auto-login off and shows the
                    // server message, so the next button press needs an SMS code.
                    if (Integer.valueOf(dataBean.getCode()) != 1) {
                        haveLastTimesPhoneToken = false;
                        mIsAutoLogin = false;
                        CommonUtil.showMessage(mContext, dataBean.getMsg());
                    }
                } catch (Exception e) {
                    // Parse or runtime errors during handling count as a failure, and the raw
                    // response text goes into the report.
                    e.printStackTrace();
                    actionValue = 1;
                }
                reportEventLoginRes(mUserName, actionId, actionName, actionValue, loginReferer, result, registercode);
            }

            @Override
            public void onCancel() {
                // A cancelled or failed request always notifies the callback, even during
                // auto-login, and reports event 195 with action value 1.
                CommonUtil.getCurrentTime(-1);
                Logger.e("CSGameSDK", "登录失败");
                if (mCallback != null) {
                    LoginTools.loginFailureBackUser(mCallback);
                }
                int actionValue = 1;
                int actionId = 195;
                String actionName = "mobile_login_login_result";
                String mUserName = userName;
                String loginReferer = "";
                int registercode = -1;
                reportEventLoginRes(mUserName, actionId, actionName, actionValue, loginReferer, "登录失败", registercode);
            }
        });
    }


    /**
     * Reports the login result with a sorted parameter map. Username and user_id are added only
     * when non-empty, and user_id is the global CSGameSDK.userId, so a failed attempt can carry
     * the id from an earlier login. The event detail is the user name on success and the result
     * text otherwise.
     */
    private void reportEventLoginRes(String mUserName, int actionId, String actionName, int actionValue, String loginReferer, String result, int registercode) {
        Map<String, Object> tMap = new TreeMap<>();
        if (!TextUtils.isEmpty(mUserName)) {
            tMap.put("username", mUserName);
        }
        if (!TextUtils.isEmpty(CSGameSDK.userId)) {
            tMap.put("user_id", CSGameSDK.userId);
        }
        tMap.put("isMobileLogin", "true");
        tMap.put("registerCode", registercode);//新用户注册方式 1 快速注册，2 新手机号注册，3 七天注册
        tMap.put("isMobileLoginbyToken", isMobileTokenLogin + "");
        ReportCenterManager.getInstance().reportEvent(new EventItem(actionId, actionName, actionValue, loginReferer, actionValue == 0 ? mUserName : result, true), tMap);
    }


    /**
     * A registration hands off to LoginTools at once. Any other login first shows a non-cancelable
     * success dialog for 1.5 s; the timer's interval equals its length, so only onFinish matters.
     * The hand-off happens only if that dialog is still showing then.
     */
    private void loginSuccess(final String userName, final String bind_cellphone, final String id_card, LoginResponse loginResponse) {
        if (isRegister) {
            LoginTools.getInstance().setCallback(mCallback);
            LoginTools.getInstance().showLaunchNotice(userName, bind_cellphone, id_card, loginResponse, 2);
        } else {
            final CSLoginSuccessDialog csLoginSuccessDialog = new CSLoginSuccessDialog(mContext, userName);
            csLoginSuccessDialog.setCancelable(false);
            csLoginSuccessDialog.show();
            CountDownTimer mCountDownTimer = new CountDownTimer(1500, 1500) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (csLoginSuccessDialog.isShowing()) {
                        csLoginSuccessDialog.dismiss();
                        LoginTools.getInstance().setCallback(mCallback);
                        LoginTools.getInstance().showLaunchNotice(userName, bind_cellphone, id_card, loginResponse, 2);
                    }
                }
            };
            mCountDownTimer.start();
        }
    }

    /**
     * Finds the remembered token and prefills the phone field. It uses the account's own phone
     * token when present; otherwise it copies the token from the first stored "cslogin" entry when
     * login time, user name, game id and type all match. A null account loads the cached last
     * account and recurses once with it, because that call always gets a non-null account.
     */
    private void initAccount(Account lastLoginAccount) {
        if (lastLoginAccount != null) {
            String userName = lastLoginAccount.getUserName();
            Logger.e("sclogin phoneLogin", "initAccount userName:" + userName);
            //本次登录成功获取的值
            if (!TextUtils.isEmpty(lastLoginAccount.getPhoneToekn())) {
                lastTimePhoneLoginToken = lastLoginAccount.getPhoneToekn();
            }
            //本地存储的账号和token
            if (TextUtils.isEmpty(lastLoginAccount.getPhoneToekn())) {//没获取到上次本次login 取SharedPreferenceSave 的token
                Account savedAccount = getSharedPreferenceSaveData();
                if (savedAccount != null) {
                    Logger.e("sclogin phoneLogin", "initAccount lastLoginAccount:" + lastLoginAccount.toString());
                    Logger.e("sclogin phoneLogin", "initAccount savedAccount:" + savedAccount.toString());
                    if (savedAccount.getLoginTime().equals(lastLoginAccount.getLoginTime())
                            && savedAccount.getUserName().equals(lastLoginAccount.getUserName())
                            && savedAccount.getGameid().equals(lastLoginAccount.getGameid())
                            && savedAccount.getType().equals(lastLoginAccount.getType())) {
                        lastTimePhoneLoginToken = savedAccount.getPhoneToekn();
                        lastLoginAccount.setPhoneToekn(savedAccount.getPhoneToekn());
                    }
                }
            }
            // Only phone-number user names are put in the field; other account names leave it
            // empty.
            if (CommonUtil.isPhoneNumber(userName)) {
                mEtUserName.setText(userName);
            }
            Logger.e("sclogin phoneLogin", "lastLogin info userName:" + userName + " hasPhoneToekn:" + !TextUtils.isEmpty(lastTimePhoneLoginToken));
        } else {
            Logger.e("sclogin phoneLogin", "initAccount userName == null");
            //读取缓存账号
            Account lastAccount = CommonUtil.getLastAccountFormGameid("cslogin");
            if (lastAccount != null && !TextUtils.isEmpty(lastAccount.getUserName())) {
                initAccount(lastAccount);
            }
        }
        // Runs after the branch above, so on the null-account path the scan runs in both the
        // recursive and the outer call. The "more" arrow appears only when this game has two or
        // more saved phone accounts.
        List<Account> allAccount = CommonUtil.getAllAccount("cslogin");
        List<Account> phoneNumberAccounts = new ArrayList<Account>();
        if (allAccount != null) {
            for (Account account : allAccount) {
                String gameid = account.getGameid();
                if (!TextUtils.isEmpty(gameid) && CSGameSDK.mGameParams != null && gameid.equals(CSGameSDK.mGameParams.getGameId())) {
                    if (CommonUtil.isPhoneNumber(account.getUserName())) {
                        phoneNumberAccounts.add(account);
                    }
                }
            }
            if (phoneNumberAccounts.size() > 1) {
                mImgLoginMore.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Only its emptiness matters: when the dialog is shown, a non-empty value sets
     * haveLastTimesPhoneToken. The token actually sent comes from CSAccessTokenManager.
     */
    private String lastTimePhoneLoginToken = "";


    /**
     * Reports the click (event 423) with the entered phone before any check. A token login skips
     * the field checks. Otherwise an empty phone shows a toast, and checkAuthCode decides whether
     * the code is acceptable before the request is sent.
     */
    private void login() {
        String userName = mEtUserName.getText().toString().trim();

        Map<String, Object> ext = new HashMap<>();
        ext.put("nickname", TextUtils.isEmpty(userName) ? "" : userName);
        ext.put("login_type", "手机登录");
        ext.put("phone", TextUtils.isEmpty(userName) ? "" : userName);
        ReportCenterManager.getInstance().reportEvent(new EventItem(423, "login_click", 0, "", "手机登录" + userName, true), ext);
        //----------------------------token自动登录---------
        if (mIsAutoLogin && haveLastTimesPhoneToken) {
            login(getContext(), userName, "", false);
        } else {
            if (TextUtils.isEmpty(userName)) {
                CommonUtil.showToast(mContext, "请输入手机号");
                return;
            }
            String sms_code = mEtPhoneCode.getText().toString().trim();
            if (!CommonUtil.checkAuthCode(mContext, sms_code)) {
                return;
            }
            login(getContext(), userName, sms_code, false);
        }
    }

    private void findViewById() {
        setAgreementText();
        // One-key login is hidden when the feature is off or no SIM was recorded; the
        // account-login row then gets wrap_content size centered vertically to fill the space.
        if (!OnekeyLoginSDKUtil.OPEN || !(boolean) SharedPreferenceUtil.getPreference(getContext(), "cs_has_sim", false)) {
            LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            loginParams.gravity = Gravity.CENTER_VERTICAL;
            ll_account_login.setLayoutParams(loginParams);
            ll_login_oneKey.setVisibility(View.GONE);
        }
    }


    /**
     * Sets up the dialog's state. The register and account-login layout is decided inside both
     * callbacks of the marquee request, so it keeps the layout default until that request ends
     * either way.
     */
    protected void processLogic() {
        Logger.e("sclogin phoneLogin", "processLogic");
        mGameParams = CSGameSDK.mGameParams;

        if (timer == null) {
            // The timer is created once and reused, so reopening setup does not rebind the button
            // to a second countdown.
            timer = new AuthCodeTimer(60 * 1000, 1000, btn_mobilefindpwd_validatecode);
        }
        initAccount(mLastLoginAccount);
        //-----------------历史登录跑马灯---------------------
        Map<String, Object> params = new HashMap<>();
        params.put("game_id", mGameParams.getGameId());
        params.put("show_position", "loginBox");
        params.put("access_token", CSAccessTokenManager.getToken(getContext()));
        params.putAll(DevicesUtil.getpublicData(getContext()));
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(getContext(), "/v2/sdk/loginMarquee", params, null, false, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    MarqueeResponse data = JSON.parseObject(result, MarqueeResponse.class);
                    if (1 == data.getCode()) {
                        "red".equals(data.getData().getFontColor());
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When the user-name register UI is closed, the register entry is hidden and
                // account login moves to the right; otherwise both are shown and centered.
                if (CommonUtil.getCloseUserNameRegisrUI(mContext)) {//true--隐藏，false显示
                    //隐藏  注册  修改为 居右
                    ll_login_register.setVisibility(View.GONE);
                    ll_account_login.setGravity(Gravity.RIGHT | Gravity.CENTER);
                } else {
                    ll_login_register.setVisibility(View.VISIBLE);
                    ll_account_login.setGravity(Gravity.CENTER);
                }
            }

            @Override
            public void onCancel() {
                if (CommonUtil.getCloseUserNameRegisrUI(mContext)) {//true--隐藏，false显示
                    //隐藏  注册  修改为 居右
                    ll_login_register.setVisibility(View.GONE);
                    ll_account_login.setGravity(Gravity.RIGHT | Gravity.CENTER);
                } else {
                    ll_login_register.setVisibility(View.VISIBLE);
                    ll_account_login.setGravity(Gravity.CENTER);
                }
            }
        });
        // The checkbox is set twice and the second value, from getProtocolState, is the one that
        // stays. No listener is attached yet, so neither call writes back.
        mCbxJQProtocol.setChecked(SpConfig.getLoginProtocolState(mContext));
        mCbxJQProtocol.setChecked(SpConfig.getProtocolState(mContext));
    }

    /*设置 红色高亮文字 用户协议和隐私政策 并 可跳转*/
    private void setAgreementText() {
        // Span ranges come from indexOf on this fixed text, so both titles, brackets included, are
        // found. Changing the wording means keeping both bracketed titles in the string, or
        // indexOf returns -1 and setSpan will throw.
        String text = "我已阅读并同意《用户协议》和《隐私政策》";
        SpannableString sp = new SpannableString(text);
        //获取位置
        final int userStart = text.indexOf("《用户协议》");
        int userEnd = userStart + "《用户协议》".length();
        //前景色变为红色
        sp.setSpan(new ForegroundColorSpan(Color.RED), userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //添加点击事件
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showNoticeDialog("yhxy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // ClickableSpan would otherwise draw in the link color with an underline; this
                // keeps the title red and plain.
                ds.setColor(Color.RED);
                ds.setUnderlineText(false);
            }
        }, userStart, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final int privacyStart = text.indexOf("《隐私政策》");
        int privacyEnd = privacyStart + "《隐私政策》".length();
        //前景色变为红色
        sp.setSpan(new ForegroundColorSpan(Color.RED), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //添加点击事件
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showNoticeDialog("ysxy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.RED);
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The movement method is required for the ClickableSpans to receive taps, and the
        // transparent highlight removes the tap background.
        mTxtJQProtocol.setText(sp);
        //可点击
        mTxtJQProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        //取消点击时的高亮背景
        mTxtJQProtocol.setHighlightColor(Color.TRANSPARENT);
    }

    protected void setListener() {
        // On show, a remembered token turns on haveLastTimesPhoneToken, and with auto-login also
        // on, login() runs without a tap. Because it runs on show, initAccount must already have
        // filled lastTimePhoneLoginToken.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Logger.e(TAG, "手机登录界面自动点击---hasLastTimePhoneLoginToken:" + !TextUtils.isEmpty(lastTimePhoneLoginToken));
                if (!TextUtils.isEmpty(lastTimePhoneLoginToken)) {
                    haveLastTimesPhoneToken = true;
                }
                if (mIsAutoLogin && haveLastTimesPhoneToken) {
                    login();
                }
            }
        });

        // Each change to the agreement box is stored through SpConfig so later dialogs can restore
        // it.
        mCbxJQProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpConfig.storeLoginProtocolState(mContext, isChecked);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver follows the dialog's start and stop, so it is registered only while the
        // dialog is started.
        registerModifyPasswordReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterModifyPasswordReceiver();
    }

    // 注册修改密码 广播接收
    private void registerModifyPasswordReceiver() {
        // The null check stops a second registration; on API 33 and above the receiver is
        // registered as not exported, so broadcasts from other apps do not reach it.
        if (modifyPasswordReceiver == null) {
            modifyPasswordReceiver = new ModifyPasswordReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cs.csgamesdk.modifypasswordreceiver");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(modifyPasswordReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(modifyPasswordReceiver, filter);
            }
        }
    }

    private void unregisterModifyPasswordReceiver() {
        if (modifyPasswordReceiver != null) {
            // Clearing the field after unregistering lets the next onStart register a new
            // receiver.
            getContext().unregisterReceiver(modifyPasswordReceiver);
            modifyPasswordReceiver = null;
        }
    }

    //清理本应用残留进程
    private void killAllProcess() {
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mList = mActivityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mList) {
            Logger.e("tag", "AppProcess name==" + runningAppProcessInfo.processName);
            if (runningAppProcessInfo.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(runningAppProcessInfo.pid);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    class ModifyPasswordReceiver extends BroadcastReceiver {
        public static final String TAG = "BindPhoneReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and any action other than the password-change broadcast.
            if (intent == null || !intent.getAction().equals("com.cs.csgamesdk.modifypasswordreceiver"))
                return;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String modifyUserName = bundle.getString("userName");
                bundle.getString("password");
                String curUserName = mEtUserName.getText().toString().trim();
                curUserName.equals(modifyUserName);
            }
        }

    }

    /**
     * Returns the first entry of the JSON account list stored under "cslogin", or null when
     * nothing is stored, when the value is "[]", or when parsing fails.
     */
    public static Account getLastLoginAccount() {
        Account mUserAccount = null;
        String content = (String) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "cslogin", "");
        if (!TextUtils.isEmpty(content) && !content.equals("[]")) {
            try {

                List<Account> accountList = JSON.parseArray(content, Account.class);
                if (accountList.size() > 0) {
                    mUserAccount = accountList.get(0);
                    Log.e("saveLoginAccount 1", "getLastLoginAccount:" + mUserAccount.toString());
                }
            } catch (Exception e) {
                Logger.e("tag", e.toString());
            }
        }
        Log.e("saveLoginAccount 2", "getLastLoginAccount");
        return mUserAccount;
    }


    /**
     * Reads the same "cslogin" preference in two formats: text containing "userName" is parsed as
     * a JSON array and its first entry taken, and anything else is Base64-decoded and read as a
     * serialized Account. Any failure returns null.
     */
    private Account getSharedPreferenceSaveData() {
        Account mUserAccount = null;
        try {
            String content = (String) SharedPreferenceUtil.getPreference(mContext, "cslogin", "");
            Log.e("readSharedPreData ", "content==" + content);
            if (!TextUtils.isEmpty(content) && !content.equals("[]")) {
                if (content.contains("userName")) {//json 格式
                    try {
                        List<Account> accountList = JSON.parseArray(content, Account.class);
                        if (accountList.size() > 0) {
                            mUserAccount = accountList.get(0);
                            Log.e("readSharedPreData", "json getLastLoginAccount:" + mUserAccount.toString());
                        }
                    } catch (Exception e) {
                        Logger.e("readSharedPreData", e.toString());
                    }
                } else {     // Base64 编码的序列化对象

                    byte[] accountByte = Base64.decode(content);
                    ByteArrayInputStream bais = new ByteArrayInputStream(accountByte);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    mUserAccount = (Account) ois.readObject();// 读取对象
                    Log.e("readSharedPreData", "Base64.decode getLastLoginAccount==" + mUserAccount.toString());
                }
            }
        } catch (Exception e) {
            Logger.e("readSharedPreData", e.toString());
        }
        return mUserAccount;
    }

    //避免重复发送  记录keyCode值  上报keyCode值
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports key presses except delete. A key is reported when it differs from the last
        // reported key or 60 s have passed: Back pressed twice 10 s apart reports once, but Back,
        // Enter, Back reports all three. The event always goes on to the default handling.
        if (keyCode != KeyEvent.KEYCODE_DEL) {
            long currentTime = System.currentTimeMillis();
            if (lastKeyCode != keyCode || (currentTime - lastKeyTime >= KEY_DEBOUNCE_INTERVAL)) {// 距离上次发送超过阈值，可以发送
                ReportCenterManager.getInstance().reportEvent(new EventItem(423, "onKeyDown", 0, "", "账号登录页keyCode:" + keyCode, true), null);
                lastKeyCode = keyCode;
                lastKeyTime = currentTime;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    public interface OnWindowCloseListener {
        void onWindowClose();
    }
}
