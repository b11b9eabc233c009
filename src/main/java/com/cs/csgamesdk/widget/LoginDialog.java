/*
 * Shows the account-and-password login dialog and sends the login request in one of three modes:
 * the typed account, a one-key token passed in as the password with channel "shanyan", or the
 * stored access token. initViews sets up the widgets, fills in the last account, fetches a marquee
 * message and installs listeners, in that order; when auto login is on, the show listener starts a
 * login at once. login() runs the emulator limit check and reads the fields, then login(context,
 * ...) builds the parameter map, picks the endpoint, encrypts the map in account mode and posts
 * it. The response callback stores session state, requests anti-addiction settings and hands over
 * to LoginTools, or shows a tip dialog for a special error code, and then reports the result as an
 * event. The mode flags, mCallback and the last account must be set before the dialog is shown,
 * and a broadcast receiver registered between onStart and onStop refreshes the password after a
 * change elsewhere.
 */
package com.cs.csgamesdk.widget;

import android.app.Activity;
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
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.alibaba.fastjson.JSONException;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

@Content("cs_dialog_login")
public class LoginDialog extends AbsDialog {
    /**
     * Value is in milliseconds, so 60000 is one minute. onKeyDown reports a repeat of the last
     * reported key only after this much time, while a different key is reported at once.
     */
    private final static long KEY_DEBOUNCE_INTERVAL = 60000;/** 按键上报防抖间隔 */


    /**
     * The two text fields are read by login() and written by initAccount, the multi-account popup
     * and ModifyPasswordReceiver.
     */
    @ViewField("et_login_username")
    private EditText mEtUserName;
    @ViewField("et_login_password")
    private EditText mEtPassword;
    @ViewField("txt_login_forget_password")
    private TextView mTxtForgetPwd;
    @ViewField("img_login_more")
    private ImageView mImgLoginMore;
    /**
     * The login request is only sent while this box is checked; auto login checks it itself before
     * testing it.
     */
    @ViewField("cbx_register_jq_procotol")
    private CheckBox mCbxJQProtocol;
    @ViewField("txt_register_jq_protocol")
    private TextView mTxtJQProtocol;
    @ViewField("btn_login_login")
    private Button mBtnLogin;
    @ViewField("ll_login_mobile")
    private LinearLayout ll_login_mobile;
    @ViewField("ll_login_oneKey")
    private LinearLayout ll_login_oneKey;
    @ViewField("ll_login_register")
    private LinearLayout ll_login_register;
    @ViewField("iv_login_kefu")
    private ImageView kefu;
    /**
     * Toggles whether the password is shown, with the current state kept in isChecked rather than
     * read from this box.
     */
    @ViewField("check_box")
    private CheckBox check_box;
    /**
     * Filled only when the marquee request in processLogic returns code 1; otherwise it keeps its
     * layout text.
     */
    @ViewField("tvMarqueeOne")
    private TextView tvMarqueeOne;

    /**
     * Gives both the width and the anchor of the multi-account popup, so the dropdown lines up
     * under the user-name row.
     */
    @ViewField("login_rlayout_username")
    private RelativeLayout mRlayoutUserName;
    /**
     * True means the password is masked, which matches the transformation set in findViewById. It
     * is not the same value as the isChecked parameter of the protocol listener in setListener.
     */
    private boolean isChecked = true;
    /**
     * The same callback goes to every dialog opened from here and to LoginTools on success or
     * failure, so it should be set before the user can leave this dialog.
     */
    private CSCallback<LoginResponse> mCallback;
    private GameParams mGameParams;
    /**
     * May be null; initAccount then falls back to the last account stored under "cslogin".
     */
    private Account mLastLoginAccount;
    private String referer;
    /**
     * Kept equal to the password field by the text watcher and also set by initAccount and the
     * popup. Inside login(context, ...) the parameter of the same name hides this field.
     */
    private String password;
    /**
     * When true, the dialog logs in as soon as it is shown and the protocol box is forced on. A
     * failed response then does not call loginFailureBackUser, but onCancel still does.
     */
    private boolean mIsAutoLogin;
    /**
     * Decides what loginSuccess does (launch notice at once, or the success dialog first) and
     * makes a successful login save "registered" as false.
     */
    private boolean isRegister = false;
    private String TAG = LoginDialog.class.getSimpleName();
    private Context mContext;
    private ModifyPasswordReceiver modifyPasswordReceiver;
    private String gameId;
    private String startTime;
    private String endTime;
    private String registerTime;
    private String gitName;
    private String gitMsg;
    private String gitCode;
    private String title;
    private String bulletintitle;
    private String bulletinurl;
    private String bulletinext;
    private int open;
    private int netVersionCode;
    /**
     * Both mode flags are read only inside login(context, ...) and its callback. Where both are
     * true, the one-key branch wins every time because it is tested first.
     */
    private boolean isJiYanOneKeyLogin;
    private boolean isMobileTokenLogin;
    /**
     * -1 never equals a real key code, so the first key press is always reported.
     */
    private int lastKeyCode = -1;
    private long lastKeyTime = 0;

    public LoginDialog(Context context) {

        super(context, 0.8240741f);
        mContext = context;
    }

    /**
     * The order matters. processLogic sets the protocol box before setListener adds the
     * checked-change listener, so restoring the saved state does not write it back, and the show
     * listener that starts auto login is only added at the end.
     */
    @Override
    protected void initViews() {
        findViewById();
        processLogic();
        setListener();
    }

    public void setCallback(CSCallback<LoginResponse> mCallback) {
        this.mCallback = mCallback;
    }

    public void setIsAutoLogin(boolean mIsAutoLogin) {
        this.mIsAutoLogin = mIsAutoLogin;
    }

    public void setIsRegister(boolean register) {
        isRegister = register;
    }

    /**
     * The one-key and token flags must be set before show() whenever auto login is on, because the
     * show listener starts the request right away.
     */
    public void setIsJiYanOneKeyLogin(boolean isLocalMobileLogin) {
        this.isJiYanOneKeyLogin = isLocalMobileLogin;
    }

    public void setMobileTokenLogin(boolean mobileTokenLogin) {
        this.isMobileTokenLogin = mobileTokenLogin;
    }

    @Click("btn_login_login")
    private void loginClick(View view) {
        login();
    }

    @Click("txt_login_register")
    private void registerClick(View view) {
        accessRegister();
    }

    /**
     * Does the same as the register branch of accessRegister but skips the
     * close-user-name-register setting; findViewById hides this row when that setting is on.
     */
    @Click("ll_login_register")
    private void registerllClick(View view) {
        // The limit check answers through a callback; this dialog is only dismissed when
        // registration is allowed, so a blocked device keeps it open with a toast.
        EmulatorDetector.isRegisterLimited(getContext(), new EmulatorDetector.DetectCallback() {
            @Override
            public void hasLimited(boolean isLimited) {
                if (isLimited) {
                    Toast.makeText(getContext(), "暂不支持模拟器注册，请前往手机端注册", Toast.LENGTH_SHORT).show();
                } else {
                    dismiss();
                    RegisterDialog register = new RegisterDialog(getContext());
                    register.setCallback(mCallback);
                    register.show();
                }
            }
        });

    }

    @Click("img_login_more")
    private void moreClick(View view) {
        multiAccountShow();
    }

    @Click("txt_login_forget_password")
    private void forgotClick(View view) {
        accessForgetPassword();
    }

    @Click("ll_login_mobile")
    private void mobileLoginClick(View view) {
        // Dismisses first and passes mCallback on, so the result of the mobile dialog reaches the
        // same caller.
        dismiss();
        LoginOfMobileDialog mLoginOfMobileDialog = new LoginOfMobileDialog(mContext);
        mLoginOfMobileDialog.setCallback(mCallback);
        mLoginOfMobileDialog.show();
    }

    @Click("ll_login_oneKey")
    private void oneKeyLogin(View view) {
        // This entry is hidden in findViewById when one-key login is off or no SIM was recorded,
        // so the click can only come when both hold.
        dismiss();
        OnekeyLoginSDKUtil.openLoginActivity(getContext(), mCallback);
    }

    @Click("iv_login_kefu")
    private void serviceClick(View view) {
        String device_imei = DeviceManager.getInstance().getImei(getContext());
        if (TextUtils.isEmpty(device_imei)) {
            device_imei = UniqueIDUtil.getUniqueId(getContext());
        }

        // Reports the support click as event 1002 with the current SDK user name and the shared
        // device data, then opens the support screen with type "kefu".
        Map<String, Object> params = new HashMap<>();
        params.put("login_account", CSGameSDK.userName);
        params.put("sdk_position", "1");
        params.put("kefu_type", "1");
        params.putAll(DevicesUtil.getpublicData(mContext));
        ReportCenterManager.getInstance().reportEvent(new EventItem(
                1002, "kefu_consult", 0, "", "", true), params);
        Intent intent = new Intent(mContext, CSServerActivity.class);
        intent.putExtra("type", "kefu");
        mContext.startActivity(intent);
    }

    /**
     * The type is "yhxy" for the user agreement span and "ysxy" for the privacy span built in
     * setAgreementText.
     */
    private void showNoticeDialog(String type) {
        Intent intent = new Intent();
        intent.setClass(getContext(), Agreement.class);
        intent.putExtra("type", type);
        getContext().startActivity(intent);
    }

    /**
     * Swaps the arrow icon while the popup is open and the dismiss listener swaps it back. Picking
     * an account fills both fields; the text watcher would set password too, and the direct
     * assignment keeps the same value.
     */
    private void multiAccountShow() {
        mImgLoginMore.setImageResource(ResourceUtil.getDrawableId(getContext(), "cs_login_moreup"));
        final MultiAccountPopupWindow pop = new MultiAccountPopupWindow(getContext(), mRlayoutUserName.getWidth(), 1);
        pop.setOnItemClickListener(new MultiAccountPopupWindow.OnItemClickListener() {

            @Override
            public void onItemClick(Account account) {
                if (account != null) {
                    mEtUserName.setText(account.getUserName());
                    mEtPassword.setText(account.getPassword());
                    password = account.getPassword();
                }
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mImgLoginMore.setImageResource(ResourceUtil.getDrawableId(getContext(), "cs_login_moredown"));
            }
        });
        pop.showAsDropDown(mRlayoutUserName);
    }

    /**
     * processLogic reads this value during initViews, so it only takes effect when set before the
     * dialog is first shown.
     */
    public void setLastLoginAccount(Account LastLoginAccount) {
        this.mLastLoginAccount = LastLoginAccount;
    }

    //点击了找回密码按钮
    private void accessForgetPassword() {
        // Unlike the other routes, this one shows the next dialog before dismissing the current
        // one.
        FindPasswordDialog mFindPasswordDialog = new FindPasswordDialog(mContext);
        mFindPasswordDialog.setCallback(mCallback);
        mFindPasswordDialog.show();
        dismiss();
    }

    //点击了注册按钮
    private void accessRegister() {
        // 是否关闭用户名注册，true 关闭，false打开
        boolean closeUserNameRegisrUI = CommonUtil.getCloseUserNameRegisrUI(mContext);
        // When user-name registration is closed, the register action falls back to the mobile
        // login dialog; otherwise it takes the same emulator-checked path as registerllClick.
        if (closeUserNameRegisrUI) {
            dismiss();
            LoginOfMobileDialog mLoginOfMobileDialog = new LoginOfMobileDialog(mContext);
            mLoginOfMobileDialog.setCallback(mCallback);
            mLoginOfMobileDialog.show();
        } else {

            EmulatorDetector.isRegisterLimited(getContext(), new EmulatorDetector.DetectCallback() {
                @Override
                public void hasLimited(boolean isLimited) {
                    if (isLimited) {
                        Toast.makeText(getContext(), "暂不支持模拟器注册，请前往手机端注册", Toast.LENGTH_SHORT).show();
                    } else {
                        dismiss();
                        RegisterDialog register = new RegisterDialog(getContext());
                        register.setCallback(mCallback);
                        register.show();
                    }
                }
            });

        }
    }

    /**
     * Builds and posts one login request. The -100 confirmation calls it again with is_force_login
     * true, which repeats every check below, including the protocol check.
     */
    public void login(final Context context, final String userName, final String password, final boolean is_force_login) {
        // Runs before any check, so the float menu is also hidden when the method returns early on
        // a failed check.
        FloatMenuManager.getInstance().hideFloatMenu();

        if (context == null) {
            Log.e("sclogin", "context == null");
        }

        // Auto login forces the box on; if it was off, the checked-change listener from
        // setListener also saves the new state.
        if (mIsAutoLogin) {
            Log.e("sclogin", "mIsAutoLogin ==true");
            mCbxJQProtocol.setChecked(true);
        }

        // An unchecked box stops here with a message: no request is sent and no result event is
        // reported.
        if (mCbxJQProtocol == null) {
            Log.e("sclogin", "mCbxJQProtocol == null");
        } else if (!mCbxJQProtocol.isChecked()) {
            Log.e("sclogin", "mIsAutoLogin ==请选择示例用户协议");
            CommonUtil.showMessage(getContext(), "请勾选同意用户协议及隐私政策");
            return;
        }
        Log.e("sclogin", "mIsAutoLogin ==已经同意示例用户协议 或者是自动登录");

        // Falls back to the SDK unique id when no IMEI is available; the value is used only for
        // the rqParams call below.
        String imei = DeviceManager.getInstance().getImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = UniqueIDUtil.getUniqueId(context);
        }
        String referer_ex = StatisticsManager.getReferer(context);
        String ad_param = StatisticsManager.getAdParam(context);

        String appId = AppUtil.getMetaValue(context, "app_id");

        HashMap<String, Object> params = new HashMap<>();
        // The shared device data goes in first, so any key of the same name written below replaces
        // it.
        params.putAll(DevicesUtil.getpublicData(context));

        // Only account mode checks that the user name and password are not empty. In one-key mode
        // the password argument is sent as the token.
        if (isJiYanOneKeyLogin) {
            params.put("token", password);
            params.put("channel", "shanyan");
            params.put("reg_client_mode", "2");
            params.put("login_type", "2");
        } else if (isMobileTokenLogin) {
            params.put("access_token", CSAccessTokenManager.getToken(context));
        } else {
            if (TextUtils.isEmpty(userName)) {
                CommonUtil.showMessage(context, "登录账号不能为空");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                CommonUtil.showMessage(context, "登录密码不能为空");
                return;
            }

            params.put("username", userName);
            params.put("password", password);
            params.put("reg_client_mode", "1");
            params.put("login_type", "1");
        }


        params.put("do", "login");
        // These keys are written again for every mode. The one-key branch is recognised by the
        // "shanyan" value it put in, and in that case password is sent empty so the token is not
        // sent twice. Example: account "abc" with password "x" keeps password "x", while a one-key
        // call sends "" under password and the token under token.
        params.put("username", userName);
        if (params.containsValue("shanyan")) {
            params.put("password", "");
        } else {
            params.put("password", password);
        }
        params.put("return_json", "1");
        if (is_force_login) {
            // Added only on the retry that follows the -100 confirmation dialog.
            params.put("force_login", 1);
        }
        params.put("referer_ex", referer_ex);
        params.put("ad_param", ad_param);
        params.put("app_id", appId);

        // 防外挂参数
        String login_verify = (String) SharedPreferenceUtil.getPreference(context, "login_verify", "0");
        if (login_verify.equals("1")) {
            try {
                String rqParams = CsGameSoRefl.getInstance().rqParams(context, TextUtils.isEmpty(CSGameSDK.mGameParams.getGameId()) ? "" : CSGameSDK.mGameParams.getGameId(), imei);
                if (rqParams.contains("&")) {
                    int intex = rqParams.indexOf("&");
                    String jieguo = rqParams.substring(0, intex);
                    String jieguo2 = rqParams.substring(rqParams.indexOf("&") + 1, rqParams.length());
                    Logger.e("substring", "\njniInfo:" + rqParams + "\njieguo:" + jieguo + "\njieguo2:" + jieguo2);
                    params.put("pkgmd5", URLEncoder.encode(jieguo, "UTF-8"));
                    params.put("cat", URLEncoder.encode(jieguo2, "UTF-8"));
                } else {
                    params.put("pkgmd5", URLEncoder.encode(rqParams, "UTF-8"));
                }
            } catch (Exception e) {
                params.put("pkgmd5", "error");
                e.printStackTrace();
            }
        } else {
            params.put("pkgmd5", "nullData");
        }
        // A millisecond timestamp sent as a string.
        params.put("timestamp", System.currentTimeMillis() + "");

        // 日志中不输出密码和令牌
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("password");
        logParams.remove("token");
        logParams.remove("access_token");
        Logger.e("tag", "登录参数：" + logParams.toString());

        // The game id comes from this dialog's params, then the SDK's static params, and finally
        // from the integer manifest value APPGAME_APPID. It is added after the log line, so gid
        // does not appear in the log.
        if (mGameParams == null) {
            mGameParams = CSGameSDK.mGameParams;
        }
        String gameid = "";
        if (mGameParams != null) {
            gameid = mGameParams.getGameId();
        }
        if (TextUtils.isEmpty(gameid)) {
            gameid = AppUtil.getMetaValueInt(CSGameSDK.mContext, "APPGAME_APPID") + "";
        }

        params.put("gid", gameid);

        // The one-key and token modes post the plain map to their own endpoints. Account mode
        // turns the map into one string with HttpUtil.prepareParam, encrypts it with RsaTool, and
        // posts only the "data" and "method" keys.
        String loginInterface = "/user/encrypt_login";
        Map<String, Object> paramsNew = new HashMap<>();
        if (isJiYanOneKeyLogin) {
            //极验一键登录
            loginInterface = "/user/local_mobile_login";

            paramsNew = params;
        } else if (isMobileTokenLogin) {
            loginInterface = "/user/encrypt/token_login";

            paramsNew = params;
        } else {
            String paramsForData = HttpUtil.prepareParam(params);
            String data = RsaTool.encrypt(paramsForData);
            paramsNew.put("data", data);
            paramsNew.put("method", "POST");
        }

        // Shows "正在登录..." while the request runs. onResponse handles every reply from the server,
        // including error codes, while onCancel is the failure path with no reply.
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(
                getContext(), loginInterface, paramsNew, "正在登录...",
                false, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String response) {

                        String loginReferer = "";

                        // These report defaults stay in place for every failure, so failed logins
                        // in any mode are reported as 195 / mobile_login_login_result. Only a
                        // success switches to 393 or 207, and actionValue is 0 for success and 1
                        // for failure.
                        int actionId = 195;
                        String actionName = "mobile_login_login_result";
                        int actionValue = 0;

                        /*
                         * -1 默认
                         * 2 新手机号码注册用户
                         * 3 re_active == 1 七天注册
                         */
                        int registercode = -1;
                        // Starts as the typed name and is replaced by the server's user name on
                        // success, so the result report names the account as the server returned
                        // it.
                        String cuname = userName;
                        try {
                            Logger.e("csGameSDKLogin", "登录结果:" + response);

                            if (!TextUtils.isEmpty(response)) {
                                TypeReference<ResponseRootBeanT<LoginResponse>> type;
                                // The anonymous TypeReference subclass keeps the generic
                                // LoginResponse type at run time, so fastjson fills in a typed
                                // getData().
                                type = new TypeReference<ResponseRootBeanT<LoginResponse>>() {
                                };

                                ResponseRootBeanT<LoginResponse> dataBean = JSON.parseObject(response, type.getType());
                                if (dataBean != null && Integer.valueOf(dataBean.getCode()) == 1) {
                                    actionValue = 0;
                                    LoginResponse data = dataBean.getData();
                                    loginReferer = data.getReferer();
                                    cuname = data.getUsername();
                                    CSGameSDK.userName = data.getUsername();
                                    CSGameSDK.userId = data.getUser_id();

                                    Logger.e("login", "LogoutTag =false=");
                                    // Saving false here marks the user as logged in again for code
                                    // that reads "LogoutTag".
                                    SharedPreferenceUtil.savePreference(mContext, "LogoutTag", false);
                                    String login_type = "username";

                                    if (isJiYanOneKeyLogin) {//极验一键登录账号登录
                                        login_type = "phone";
                                    } else if (isMobileTokenLogin) {
                                        login_type = "phone";
                                    }
                                    Log.e("----login----", "new login  dataBean=" + dataBean.toString());
                                    // re_active 1 sets registercode 3, and is_register 1 then sets
                                    // it to 2. Example: when both flags are 1, registercode ends
                                    // as 2 and the registration notice goes out twice, the first
                                    // time with regist_type "mobile" in phone modes and "username"
                                    // otherwise.
                                    if (1 == data.getRe_active()) {
                                        registercode = 3;
                                        Log.e("sclogin Login", "re_active 七天注册 username:" + data.getUsername());
                                        HashMap<String, Object> regist_map = new HashMap<>();
                                        regist_map.put("regist_type", "phone".equals(login_type) ? "mobile" : "username");
                                        regist_map.put("re_active", "1");
                                        CSMediaUtil.getInstance().regist(mContext, data.getUsername(), "phone".equals(login_type) ? "mobile" : "username", regist_map);
                                    }

                                    //绑定注册
                                    if (data.getIs_register() == 1) {
                                        registercode = 2;
                                        Log.e("sclogin phoneLogin", "新手机号码注册用户");
                                        HashMap<String, Object> regist_map = new HashMap<>();
                                        regist_map.put("regist_type", "mobile");
                                        // 注册通知
                                        CSMediaUtil.getInstance().regist(mContext, data.getUsername(), "mobile", regist_map);
                                    }

                                    // Sends the login notice before the stored state below is
                                    // updated; both calls use the server's user name, not the
                                    // typed one.
                                    CSMediaUtil.getInstance().login(context, data.getUsername(), login_type, null);
                                    CSMediaUtil.getInstance().setUserId(context, data.getUsername(), null);

                                    registerTime = data.getRegister_time();
                                    CSGameSDK.userName = data.getUsername();
                                    CSGameSDK.userId = data.getUser_id();
                                    // A phone number is stored only when bind_cellphone is "1";
                                    // otherwise userPhone is cleared to null.
                                    CSGameSDK.userPhone = "1".equals(data.getBind_cellphone()) ? data.getPhone() : null;
                                    SharedPreferenceUtil.savePreference(context, "userName", data.getUsername());
                                    // Phone modes store the account with an empty password and the
                                    // JWT, both as the last login and in the history. Account mode
                                    // stores the password that was sent, on a background thread,
                                    // so these writes may finish after the code below has run.
                                    if (isJiYanOneKeyLogin || isMobileTokenLogin) {//极验/手机token一键登录
                                        SharedPreferenceUtil.savePreference(mContext, "login_type", "mobile");

                                        CommonUtil.saveLoginAccount(context, data.getUsername(), "", data.getJwt_token(), "cslogin");//绑定手机号最后一次登录

                                        CommonUtil.saveLoginAccount(context, data.getUsername(), "", data.getJwt_token(), "csloginhistory");//绑定手机号登录历史
                                    } else {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.e("login", "saveLoginAccount===");
                                                SharedPreferenceUtil.savePreference(mContext, "login_type", "password");
                                                //保存登录历史记录
                                                CommonUtil.saveLoginAccount(context, data.getUsername(), password, "cslogin");
                                                CommonUtil.saveLoginAccount(context, data.getUsername(), password, "csloginhistory");
                                            }
                                        }).start();


                                    }

                                    // Dismisses before loginSuccess shows the next dialog; the
                                    // callback still runs after this dialog has gone.
                                    dismiss();
                                    CSGameSDK.isLogined = true;

                                    if (isRegister) {
                                        SharedPreferenceUtil.savePreference(mContext, "registered", false);
                                    }
                                    loginReferer = data.getReferer();
                                    SharedPreferenceUtil.savePreference(mContext, "referer", data.getReferer());
                                    // The session id and JWT are stored before the anti-addiction
                                    // request, which sends the same JWT directly from data.
                                    SharedPreferenceUtil.savePreference(mContext, "session_id", data.getSessionId());
                                    CSAccessTokenManager.saveToken(mContext, data.getJwt_token());

                                    data.getAge();
                                    // A stored age is kept only when the response carries an ID
                                    // card number; otherwise cs_user_age is saved as 0.
                                    if (!TextUtils.isEmpty(data.getId_card())) {
                                        SharedPreferenceUtil.savePreference(mContext, "cs_user_age", data.getAge());
                                    } else {
                                        SharedPreferenceUtil.savePreference(mContext, "cs_user_age", Integer.valueOf(0));
                                    }

                                    //防沉迷接口请求


                                    Map<String, Object> antiAddictionParams = new HashMap<>();
                                    // Reads CSGameSDK.mGameParams directly, not the fallback game
                                    // id used for the login. Nothing waits for this reply, so the
                                    // anti-addiction preferences may be written after loginSuccess
                                    // has already gone on.
                                    antiAddictionParams.put("game_id", CSGameSDK.mGameParams.getGameId());
                                    antiAddictionParams.put("access_token", data.getJwt_token());
                                    if (isMobileTokenLogin || isJiYanOneKeyLogin) {
                                        actionId = 393;
                                        actionName = "mobile_authority_login_result";
                                    } else {
                                        actionId = 207;
                                        actionName = "account_login_login_result";
                                    }

                                    CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(context, "/nppa/config", antiAddictionParams, null,
                                            false, new CSMasterHttpCallBack() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(response);
                                                        // Values are stored only for code 1. A missing
                                                        // "data" object throws inside the try and is caught,
                                                        // so nothing is saved. The two fake-open flags are
                                                        // skipped when empty, which leaves any earlier
                                                        // stored value in place.
                                                        if (1 == jsonObject.optInt("code")) {
                                                            int gameTime = jsonObject.optJSONObject("data").optInt("gameTime");
                                                            SharedPreferenceUtil.savePreference(context, "cs_game_time", gameTime);

                                                            String antiAddictionOpen = jsonObject.optJSONObject("data").optString("antiAddictionOpen");
                                                            SharedPreferenceUtil.savePreference(context, "antiAddictionOpen", antiAddictionOpen);

                                                            String antiAddictionFakeOpen = jsonObject.optJSONObject("data").optString("antiAddictionFakeOpen");
                                                            if (!TextUtils.isEmpty(antiAddictionFakeOpen)) {
                                                                SharedPreferenceUtil.savePreference(context, "antiAddictionFakeOpen", antiAddictionFakeOpen);
                                                            }

                                                            String antiAddictionPayFakeOpen = jsonObject.optJSONObject("data").optString("antiAddictionPayFakeOpen");
                                                            if (!TextUtils.isEmpty(antiAddictionPayFakeOpen)) {
                                                                SharedPreferenceUtil.savePreference(context, "antiAddictionPayFakeOpen", antiAddictionPayFakeOpen);
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {
                                                    Log.e("Login", "===login");
                                                }
                                            });
                                    // UserToken comes from getToken, which is a separate field
                                    // from the JWT saved above.
                                    CSGameSDK.UserToken = data.getToken();

                                    loginSuccess(data.getUsername(), data.getBind_cellphone(), data.getId_card(), data);

                                } else if (dataBean != null && Integer.valueOf(dataBean.getCode()) == -13) { // 账号已注销
                                    // Shows a notice only; the buttons do nothing. In this branch
                                    // and the next two, mCallback is not told that the login
                                    // failed.
                                    actionValue = 1;
                                    Logger.e("login", dataBean.getCode() + " " + dataBean.getMsg());
                                    final CSShowTipsDialog dialog = new CSShowTipsDialog(mContext);
                                    dialog.initData("账号注销提醒", dataBean.getMsg() + "", "取消", "我知道了",
                                            2, new CSShowTipsDialog.OnClickListenerCallBack() {
                                                @Override
                                                public void onClickListener(Boolean isConfirm) {
                                                }
                                            });
                                    dialog.show();
                                } else if (dataBean != null && Integer.valueOf(dataBean.getCode()) == -100) { // 账号注销提醒，确认后强制登录
                                    // Confirming calls login again with force_login set.
                                    // Cancelling leaves this dialog open and sends nothing more.
                                    actionValue = 1;
                                    Logger.e("login", dataBean.getCode() + " " + dataBean.getMsg());
                                    final CSShowTipsDialog dialog = new CSShowTipsDialog(mContext);
                                    dialog.initData("账号注销提醒", dataBean.getMsg() + "", "取消", "继续登录",
                                            1, new CSShowTipsDialog.OnClickListenerCallBack() {
                                                @Override
                                                public void onClickListener(Boolean isConfirm) {
                                                    Logger.e("TAG", "isConfirm:" + isConfirm);
                                                    if (isConfirm) {
                                                        login(context, userName, password, true);
                                                    }
                                                }
                                            });
                                    dialog.show();
                                } else if (dataBean != null && Integer.valueOf(dataBean.getCode()) == -400208) { // 提示后退出游戏
                                    // Both buttons read "退出游戏". Confirming ends the app through
                                    // System.exit and process kills, so nothing after it in this
                                    // method runs.
                                    actionValue = 1;
                                    Logger.e("login", dataBean.getCode() + " " + dataBean.getMsg());
                                    final CSShowTipsDialog dialog = new CSShowTipsDialog(mContext);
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
                                } else {

                                    // Any other code counts as a failure. The caller is told
                                    // through loginFailureBackUser unless auto login is on, and
                                    // the message shown is the server's, or "登录失败" when parsing
                                    // gave null.
                                    actionValue = 1;
                                    if (TextUtils.isEmpty(response)) {
                                        response = "登录失败，无response结果集";
                                    }

                                    if (!mIsAutoLogin && mCallback != null) {
                                        LoginTools.loginFailureBackUser(mCallback);
                                    }
                                    Logger.e(TAG, "tips:" + response);
                                    CommonUtil.showMessage(context, dataBean == null ? "登录失败" : dataBean.getMsg());

                                }
                            } else {
                                // An empty reply reports here and returns, so the shared report at
                                // the end does not run a second time.
                                Toast.makeText(mContext, "网络出错请稍后重试", Toast.LENGTH_LONG).show();
                                actionValue = 1;
                                response = "网络出错请稍后重试";
                                reportEventLoginRes(cuname, actionId, actionName, actionValue, loginReferer, response, registercode);
                                return;
                            }
                        } catch (Exception e) {
                            // Any throw while handling a reply counts as a failure. Static user
                            // fields and preferences written before the throw keep their new
                            // values.
                            e.printStackTrace();
                            actionValue = 1;
                            if (!mIsAutoLogin && mCallback != null) {
                                LoginTools.loginFailureBackUser(mCallback);
                            }
                            CommonUtil.showMessage(context, "登录失败");
                        }

                        // The one report for every parsed reply, success or failure, with the
                        // action id and registercode as they stand at this point.
                        reportEventLoginRes(cuname, actionId, actionName, actionValue, loginReferer, response, registercode);
                    }

                    @Override
                    public void onCancel() {
                        Log.e("CSGameSDK sclogin", "====登录失败");
                        if (mCallback != null) {
                            LoginTools.loginFailureBackUser(mCallback);
                        }

                        String loginReferer = "";
                        int actionValue = 1;
                        int actionId = 195;
                        String actionName = "mobile_login_login_result";
                        int registercode = -1;
                        String cuname = userName;
                        String response = "登录失败";


                        reportEventLoginRes(cuname, actionId, actionName, actionValue, loginReferer, response, registercode);
                    }
                });
    }

    /**
     * Uses a TreeMap, so the report keys come in sorted order. user_id is read from the static SDK
     * field, which only a successful login writes, so a failed report carries whatever an earlier
     * login left there. The event text is the user name on success and the response text on
     * failure, for example "登录失败" from onCancel.
     */
    private void reportEventLoginRes(String cuname, int actionId, String actionName, int actionValue, String loginReferer, String response, int registercode) {
        Map<String, Object> tMap = new TreeMap<>();
        if (!TextUtils.isEmpty(cuname)) {
            tMap.put("username", cuname);
        }

        if (!TextUtils.isEmpty(CSGameSDK.userId)) {
            tMap.put("user_id", CSGameSDK.userId);
        }
        tMap.put("isMobileLogin", "false");
        tMap.put("registerCode", registercode);
        tMap.put("isMobileLoginbyToken", isMobileTokenLogin + "");

        ReportCenterManager.getInstance().reportEvent(new EventItem(actionId, actionName, actionValue, loginReferer, actionValue == 0 ? cuname : response, true), tMap);

    }

    /**
     * After a registration, the launch notice follows at once. Otherwise a success dialog that
     * cannot be cancelled is shown for 1500 ms; the single countdown interval equals the total, so
     * only onFinish does anything.
     */
    private void loginSuccess(String username, String bind_cellphone, String id_card, LoginResponse loginResponse) {
        if (isRegister) {
            LoginTools.getInstance().setCallback(mCallback);
            LoginTools.getInstance().showLaunchNotice(username, bind_cellphone, id_card, loginResponse, 2);
        } else {

            final CSLoginSuccessDialog csLoginSuccessDialog = new CSLoginSuccessDialog(mContext, username);
            csLoginSuccessDialog.setCancelable(false);
            csLoginSuccessDialog.show();

            new CountDownTimer(1500, 1500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // The launch notice and the handover of mCallback happen only if the success
                    // dialog is still showing, so closing it early by code skips them.
                    if (csLoginSuccessDialog.isShowing()) {
                        csLoginSuccessDialog.dismiss();

                        LoginTools.getInstance().setCallback(mCallback);
                        LoginTools.getInstance().showLaunchNotice(username, bind_cellphone, id_card, loginResponse, 2);
                    }
                }
            }.start();


        }
    }

    /**
     * A null account makes the method call itself once with the stored last account. That second
     * call also runs the scan below, so the scan runs twice on that path. A stored account with an
     * empty user name is ignored.
     */
    private void initAccount(Account last) {
        if (last != null) {
            String userName = last.getUserName();
            String psw = last.getPassword();
            // The field is set even when the stored password is empty, but the text box is only
            // overwritten when there is a password, so a name-only account keeps whatever the box
            // held.
            this.password = psw;
            mEtUserName.setText(userName);
            if (!TextUtils.isEmpty(psw)) {
                mEtPassword.setText(psw);
            }
        } else {
            Account account = CommonUtil.getLastAccountFormGameid("cslogin");
            if (account != null && !TextUtils.isEmpty(account.getUserName())) {
                initAccount(account);
            }
        }
        // 查询出所有的账号
        List<Account> allAccount = CommonUtil.getAllAccount("cslogin");

        // Keeps only accounts for the current game that have a saved password. Example: three
        // stored accounts, two for this game with passwords, make the more button visible; with
        // only one, its visibility is left as the layout set it.
        List<Account> havePasswordAccount = new ArrayList<Account>();
        if (allAccount != null) {
            for (Account acc : allAccount) {
                String accGameid = acc.getGameid();
                // 过滤出来已经保存密码并且是当前游戏的所有账号
                if (!TextUtils.isEmpty(accGameid) && CSGameSDK.mGameParams != null) {
                    if (accGameid.equals(CSGameSDK.mGameParams.getGameId())) {
                        if (!TextUtils.isEmpty(acc.getPassword())) {
                            havePasswordAccount.add(acc);
                        }
                    }
                }
            }
            if (havePasswordAccount.size() > 1) {
                mImgLoginMore.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The emulator check answers through a callback. Both fields are trimmed, so a password " abc
     * " is sent as "abc".
     */
    private void login() {
        EmulatorDetector.isLoginLimited(getContext(), new EmulatorDetector.DetectCallback() {
            @Override
            public void hasLimited(boolean isLimited) {
                if (isLimited) {
                    Toast.makeText(getContext(), "暂不支持模拟器登录，请前往手机端登录", Toast.LENGTH_SHORT).show();
                } else {
                    String userName = mEtUserName.getText().toString().trim();
                    String psw = mEtPassword.getText().toString().trim();
                    login(getContext(), userName, psw, false);
                }

            }
        });
    }

    /**
     * Does not look up views. It builds the agreement text, reports the popup as event 422 with
     * the local unique id, masks the password and arranges the entry row.
     */
    protected void findViewById() {
        setAgreementText();
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("unique_id", UniqueIDUtil.getLocalUniqueId(mContext));

        ReportCenterManager.getInstance().reportEvent(new EventItem(
                422, "login_popup", 0, "", "", true), reqMap);

        mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // 是否关闭用户名注册，true 关闭，false打开
        boolean closeUserNameRegisrUI = CommonUtil.getCloseUserNameRegisrUI(mContext);
        // With user-name registration closed, the register entry is hidden and the mobile entry
        // moves to the right; otherwise both sit centred.
        if (closeUserNameRegisrUI) {
            ll_login_register.setVisibility(View.GONE);
            ll_login_mobile.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            ll_login_register.setVisibility(View.VISIBLE);
            ll_login_mobile.setGravity(Gravity.CENTER);
        }


        // The "cs_has_sim" flag defaults to false, so when no value has been saved the one-key
        // entry is hidden and the mobile entry switches to wrap-content size centred vertically.
        if (!OnekeyLoginSDKUtil.OPEN || !(boolean) SharedPreferenceUtil.getPreference(getContext(), "cs_has_sim", false)) {
            LinearLayout.LayoutParams mobile_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mobile_lp.gravity = Gravity.CENTER_VERTICAL;
            ll_login_mobile.setLayoutParams(mobile_lp);
            ll_login_oneKey.setVisibility(View.GONE);
        }
    }

    protected void processLogic() {
        Log.e("Login", "processLogic");
        // Takes the static game params as they are, and the request below reads the game id from
        // them.
        mGameParams = CSGameSDK.mGameParams;
        this.initAccount(mLastLoginAccount);


        Map<String, Object> params = new HashMap<>();
        params.put("game_id", mGameParams.getGameId());
        params.put("show_position", "loginBox");
        params.put("access_token", CSAccessTokenManager.getToken(getContext()));
        // The marquee request runs while the dialog opens. Only code 1 sets the text, and only the
        // value "red" changes the colour to #ec414d; any parse error is caught and the view is
        // left as it is.
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(getContext(), "/v2/sdk/loginMarquee",
                params, null, false, new CSMasterHttpCallBack() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            MarqueeResponse json = com.alibaba.fastjson.JSON.parseObject(response, MarqueeResponse.class);
                            if (1 == json.getCode()) {
                                tvMarqueeOne.setText(json.getData().getMessage());
                                if ("red".equals(json.getData().getFontColor())) {
                                    tvMarqueeOne.setTextColor(Color.parseColor("#ec414d"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCancel() {
                        Log.e("Login", "processLogic--onCancel");
                        if (CSGameSDK.mContext != null && CSGameSDK.mContext instanceof Activity) {
                            NetWorkUtil.checkNetworkTip((Activity) CSGameSDK.mContext);
                        }
                    }
                }
        );


        // Both calls run before setListener adds the checked-change listener, so neither writes
        // back, and the second call sets the state the box finally shows.
        mCbxJQProtocol.setChecked(SpConfig.getLoginProtocolState(mContext));
        mCbxJQProtocol.setChecked(SpConfig.getProtocolState(mContext));
    }

    /**
     * The span ranges come from indexOf on this literal. Example: "我已阅读并同意" is 7 characters, so
     * 《用户协议》 spans 7 to 13, and 《隐私政策》 spans 14 to 20. If either title is removed from the text,
     * indexOf returns -1 and setSpan throws.
     */
    private void setAgreementText() {
        String text = "我已阅读并同意《用户协议》和《隐私政策》";
        SpannableString sp = new SpannableString(text);
        int userStart = text.indexOf("《用户协议》");
        int userEnd = userStart + "《用户协议》".length();
        sp.setSpan(new ForegroundColorSpan(Color.RED), userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // updateDrawState paints the link red and removes the underline that ClickableSpan draws
        // by default.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showNoticeDialog("yhxy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.RED);
                ds.setUnderlineText(false);
            }
        }, userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyStart = text.indexOf("《隐私政策》");
        int privacyEnd = privacyStart + "《隐私政策》".length();
        sp.setSpan(new ForegroundColorSpan(Color.RED), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTxtJQProtocol.setText(sp);
        // LinkMovementMethod is needed for the ClickableSpan clicks to fire, and the transparent
        // highlight hides the background a span would show while pressed.
        mTxtJQProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        mTxtJQProtocol.setHighlightColor(Color.TRANSPARENT);
    }

    protected void setListener() {
        check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the state: masked becomes visible through
                // HideReturnsTransformationMethod, and visible becomes masked again.
                if (!isChecked) {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    isChecked = true;
                } else {
                    if (isChecked) {
                        mEtPassword.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                        isChecked = false;
                    }
                }
            }
        });
        mEtPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every change, including the text set by initAccount, the popup and the
                // receiver, so password always follows the field.
                password = s.toString();
            }
        });

        // Auto login goes through login(), so it still passes the emulator check and reads the
        // fields that initAccount filled in.
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (mIsAutoLogin) {
                    login();
                }
            }
        });

        // Saves only the login protocol state; the general protocol state read in processLogic is
        // not written here.
        mCbxJQProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SpConfig.storeLoginProtocolState(mContext, isChecked);
            }
        });
    }

    /**
     * The receiver lives only between onStart and onStop, so a password broadcast sent while the
     * dialog is stopped is missed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerModifyPasswordReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterModifyPasswordReceiver();
    }

    private void registerModifyPasswordReceiver() {
        // The null check stops a second registration when onStart runs twice without onStop in
        // between.
        if (modifyPasswordReceiver == null) {
            modifyPasswordReceiver = new ModifyPasswordReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cs.csgamesdk.modifypasswordreceiver");
            // On Android 13 and later the receiver is registered as not exported, so other apps
            // cannot deliver this action to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.getContext().registerReceiver(modifyPasswordReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.getContext().registerReceiver(modifyPasswordReceiver, filter);
            }
        }
    }

    private void unregisterModifyPasswordReceiver() {
        if (modifyPasswordReceiver != null) {
            // Setting the field back to null lets the next onStart register a fresh receiver.
            this.getContext().unregisterReceiver(modifyPasswordReceiver);
            modifyPasswordReceiver = null;
        }
    }

    /**
     * 接收广播，处理修改密码后更新登陆框显示的密码
     */
    class ModifyPasswordReceiver extends BroadcastReceiver {
        public static final String TAG = "BindPhoneReceiver";

        /**
         * The password box is replaced only when the user name in the extras equals the trimmed
         * name in the box; a missing name never matches. Setting the text also updates password
         * through the text watcher.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && intent.getAction().equals(
                    "com.cs.csgamesdk.modifypasswordreceiver")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String modifyUserName = bundle.getString("userName");
                    String modifyPassword = bundle.getString("password");

                    String curUserName = mEtUserName.getText().toString().trim();
                    boolean isCurUserModifyPassword = curUserName
                            .equals(modifyUserName);
                    if (isCurUserModifyPassword) {
                        mEtPassword.setText(modifyPassword);
                    }
                }
            }
        }
    }

    public interface OnWindowCloseListener {
        public void onWindowClose();
    }

    /**
     * Kills every running process the activity manager lists except this one, then kills this one
     * last so the loop can finish.
     */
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

    /**
     * The delete key is never reported. Other keys are reported when they differ from the last
     * reported key or a minute has passed, and lastKeyCode changes only when a report goes out.
     * Example: A at 0 s is reported, A at 10 s is not, B at 12 s is, and A at 15 s is. The event
     * always goes on to super, so normal key handling is kept.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        long currentTime = System.currentTimeMillis();
        if (keyCode!=KeyEvent.KEYCODE_DEL&&(lastKeyCode != keyCode || currentTime - lastKeyTime >= KEY_DEBOUNCE_INTERVAL)) {

            ReportCenterManager.getInstance().reportEvent(new EventItem(
                    423, "onKeyDown", 0, "", "账号登录页keyCode:"+keyCode, true), null);

            lastKeyCode = keyCode;
            lastKeyTime = currentTime;

        }

        return super.onKeyDown(keyCode, event);
    }
}
