/*
 * Shows an account-registration dialog that prefills a server-suggested username and a locally
 * generated password, then sends them RSA-encrypted to the register endpoint. On open, initViews
 * runs findViewById (agreement text, checkbox state, one-key row), then processLogic (the async
 * username request), then setListener, and reports a popup event. The register button requires the
 * agreement checkbox, passes an emulator check, optionally shows a captcha whose token goes into
 * captcha_data, and only then calls register. A success code saves the account, screenshots the
 * dialog and swaps to an auto-login LoginDialog. Every screen this dialog hands over to receives
 * mCallback.
 */
package com.cs.csgamesdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.cs.csgamesdk.entity.Account;
import com.cs.csgamesdk.entity.GameParams;
import com.cs.csgamesdk.http.bean.ResponseRootBeanT;
import com.cs.csgamesdk.http.response.LoginResponse;
import com.cs.csgamesdk.http.utils.AppUtil;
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
import com.cs.csgamesdk.util.OnekeyLoginSDKUtil;
import com.cs.csgamesdk.util.RsaTool;
import com.cs.csgamesdk.util.ScreenUtils;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.util.SpConfig;
import com.cs.csgamesdk.util.annotations.Click;
import com.cs.csgamesdk.util.annotations.Content;
import com.cs.csgamesdk.util.annotations.ViewField;
import com.cs.report.center.EventItem;
import com.cs.report.center.ReportCenterManager;
import com.cs.verificationcode2.api.CaptchaCallback;
import com.cs.verificationcode2.api.CaptchaDialogManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONObject;

/*
 * 注册
 */
@Content(value = "cs_dialog_register")
public class RegisterDialog extends AbsDialog {

    /**
     * Context given to the constructor; later network callbacks use it for toasts, activities,
     * reporting and the screenshot, so it must outlive the dialog's async requests.
     */
    private Context mContext = null;
    @ViewField(value = "btn_register_register")
    private Button mBtnRegister;
    @ViewField(value = "et_register_username")
    private EditText mEtUserName;
    @ViewField(value = "et_register_password")
    private EditText mEtPassword;
    /**
     * The views below are looked up by the string ids in their annotations, so renaming a layout
     * id breaks the binding without a compile error.
     */
    @ViewField(value = "txt_register_agree_jq_protocol")
    private TextView mTxtAgreenJQProtocol;
    @ViewField(value = "cbx_register_jq_procotol")
    private CheckBox mCbxJQProtocol;
    @ViewField(value = "txt_register_jq_protocol")
    private TextView mTxtJQProtocol;
    @ViewField(value = "txt_register_back_login")
    private TextView mTxtBackLogin;
    @ViewField(value = "iv_return")

    private ImageView iv_return;
    @ViewField(value = "iv_login_kefu")
    private ImageView kefu;
    @ViewField(value = "ll_login_oneKey")
    private LinearLayout ll_login_oneKey;
    @ViewField(value = "txt_register_mobile_reg")
    private TextView txt_register_mobile_reg;
    @ViewField(value = "txt_register_jq_private_protocol")
    private TextView txt_register_jq_private_protocol;
    /**
     * Copied from CSGameSDK.mGameParams in processLogic.
     */
    private GameParams mGameParams;
    /**
     * Set together with autoRegPass only after processLogic has prefilled both input fields.
     */
    private String autoRegUsername;
    private String autoRegPass;
    /**
     * Forwarded to every dialog or activity this one opens; set it before show, or those screens
     * receive null.
     */
    private CSCallback<LoginResponse> mCallback;

    /**
     * Built only on a successful register response and passed on to LoginDialog.
     */
    private Account mLastRegisterAccount;

    /**
     * 验证码
     */
    private String captcha_data = null;

    /**
     * The float is passed straight to AbsDialog; the context is also kept in mContext because
     * anonymous callbacks use it after the dialog may be gone.
     */
    public RegisterDialog(Context context) {
        super(context, 0.8240741f);
        mContext = context;
    }

    /**
     * matches() tests the whole string, and the star allows zero digits: "123" gives true, "12a"
     * false, and "" true. The pattern is compiled again on every call.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * findViewById runs before processLogic, so the agreement text and checkbox are set before the
     * async username request can write into the fields. Event 420 is reported every time the
     * dialog's views are built.
     */
    @Override
    protected void initViews() {
        findViewById();
        processLogic();
        setListener();

        ReportCenterManager.getInstance().reportEvent(new EventItem(420, "register_popup", 0, "", "", true), null);
    }

    @Click("iv_login_kefu")
    private void serviceClick(View v) {
        // Report event 1002 carries the current SDK user name, position "1", type "1" and the
        // shared device data; the dialog stays open while CSServerActivity starts.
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
     * Call before show so transitions out of this dialog can forward the callback.
     */
    public void setCallback(CSCallback<LoginResponse> callback) {
        mCallback = callback;
    }

    @Click("iv_return")
    private void returnClick(View v) {
        // Dismisses first, then opens ChooseLoginDialog carrying the same callback.
        dismiss();
        ChooseLoginDialog chooseLoginDialog = new ChooseLoginDialog(getContext());
        chooseLoginDialog.setCallback(mCallback);
        chooseLoginDialog.show();
    }

    /**
     * @param v 跳转手机登陆
     */
    @Click({"ll_login_mobile", "txt_register_mobile_reg"})
    private void mobileLoginClick(View v) {
        // Bound to two ids, so either the mobile row or the mobile text link opens the mobile
        // login dialog.
        dismiss();
        LoginOfMobileDialog mobileDialog = new LoginOfMobileDialog(mContext);
        mobileDialog.setCallback(mCallback);
        mobileDialog.show();
    }

    /**
     * @param v 返回登录的监听
     */
    @Click("ll_account_login")
    private void backLoginClick(View v) {
        // Opens LoginDialog as a plain switch: not a register result, no auto-login, no preset
        // account.
        backLogin(false, false, null);
    }

    /**
     * @param v 同意协议的监听
     */
    @Click("txt_register_agree_jq_protocol")
    private void agreeClick(View v) {
        // Tapping the agreement label flips the checkbox the same way tapping the box does.
        agreenJQProtocol();
    }

    /**
     * @param v 注册的监听
     */
    @Click("btn_register_register")
    private void registerClick(View v) {
        // Registration stops here unless the agreement checkbox is ticked; nothing is reported or
        // sent.
        if (!mCbxJQProtocol.isChecked()) {
            CommonUtil.showMessage(getContext(), "请勾选同意用户协议及隐私政策");
            return;
        }
        // The event payload uses the trimmed input as typed, before register masks any words.
        Map<String, Object> ext = new HashMap<>();
        ext.put("nickname", mEtUserName.getText().toString().trim());
        ext.put("register_type", "1");
        ext.put("phone", "");
        ext.put("account", mEtUserName.getText().toString().trim());
        ReportCenterManager.getInstance().reportEvent(new EventItem(421, "register_click", 0, "", mEtUserName.getText().toString().trim(), true), ext);
        // The emulator check answers through a callback; when it reports a limit, a toast is shown
        // and no request is sent.
        EmulatorDetector.isRegisterLimited(mContext, new EmulatorDetector.DetectCallback() {
            @Override
            public void hasLimited(boolean hasEmulator) {
                if (hasEmulator) {
                    Toast.makeText(getContext(), "暂不支持模拟器", Toast.LENGTH_SHORT).show();
                } else {
                    // A captcha type of 0 means register is called at once with no captcha; any
                    // other value shows the captcha dialog first.
                    int captchaType = EmulatorDetector.getRegCaptcha_type();
                    if (captchaType == 0) {
                        register(0);
                    } else {
                        // Only onSuccess continues: it stores the token in captcha_data and calls
                        // register with the same type. Failure and cancel do nothing, so the
                        // dialog stays open for another attempt.
                        CaptchaDialogManager.show(mContext, captchaType, new CaptchaCallback() {
                            @Override
                            public void onSuccess(String captcha) {
                                captcha_data = captcha;
                                register(captchaType);
                            }

                            @Override
                            public void onFailure(String msg) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * 一键登录
     *
     * @param v
     */
    @Click("ll_login_oneKey")
    private void oneKeyLogin(View v) {
        // Dismisses this dialog and hands the callback to the one-key login flow.
        dismiss();
        OnekeyLoginSDKUtil.openLoginActivity(getContext(), mCallback);

    }

    /**
     * 协议弹出框
     *
     * @param type
     */
    private void showNoticeDialog(String type) {
        // Starts the Agreement activity; setAgreementText passes "yhxy" for the user agreement and
        // "ysxy" for the privacy policy.
        Intent intent = new Intent();
        intent.setClass(getContext(), Agreement.class);
        intent.putExtra("type", type);
        getContext().startActivity(intent);

    }

    /**
     * 跳转到再次登录
     *
     * @param isAutoLogin
     * @param isregister
     */
    private void backLogin(boolean isregister, boolean isAutoLogin, Account account) {
        // Argument order is (isregister, isAutoLogin, account). Registration success passes (true,
        // true, account), so LoginDialog logs in with the new account; the back button passes
        // (false, false, null).
        dismiss();
        LoginDialog login = new LoginDialog(getContext());
        login.setIsAutoLogin(isAutoLogin);
        login.setCallback(mCallback);
        login.setIsRegister(isregister);
        login.setLastLoginAccount(account);
        login.show();
    }

    /**
     * 同意协议，点击切换是否未勾选状态
     */
    private void agreenJQProtocol() {
        // Toggles rather than sets, so each tap inverts the current state.
        mCbxJQProtocol.setChecked(!mCbxJQProtocol.isChecked());
    }

    /**
     * type is the captcha type from registerClick and is sent as captcha_type; a non-zero type
     * expects captcha_data to hold the captcha token.
     */
    private void register(int type) {
        // This trimmed raw value stays in userName and is used later in the success handler and
        // the result report, while filteredName is what gets sent.
        String userName = mEtUserName.getText().toString().trim();
        // 过滤用户名中的敏感词
        String filteredName = userName.replace("fuck", "****");
        filteredName = filteredName.replace("AIDS", "****");
        filteredName = filteredName.replace("aids", "****");
        filteredName = filteredName.replace("Aids", "****");
        filteredName = filteredName.replace("DICK", "****");
        filteredName = filteredName.replace("dick", "****");
        filteredName = filteredName.replace("Dick", "****");
        filteredName = filteredName.replace("penis", "****");
        filteredName = filteredName.replace("sex", "***");
        filteredName = filteredName.replace("SM", "**");
        filteredName = filteredName.replace("urban", "*****");
        filteredName = filteredName.replace("cao", "***");
        filteredName = filteredName.replace("TMD", "***");
        filteredName = filteredName.replace("urban-rivals", "****");
        filteredName = filteredName.replace("rivals", "****");
        filteredName = filteredName.replace("UR", "**");
        filteredName = filteredName.replace("ur", "**");
        filteredName = filteredName.replace("bt", "**");
        filteredName = filteredName.replace("butthead", "****");
        filteredName = filteredName.replace("butthole", "****");
        filteredName = filteredName.replace("cctv", "****");
        filteredName = filteredName.replace("CCTV", "****");
        filteredName = filteredName.replace("@sshole", "****");
        filteredName = filteredName.replace("a$$hole", "****");
        filteredName = filteredName.replace("a$shole", "****");
        filteredName = filteredName.replace("Admin", "****");
        filteredName = filteredName.replace("as$hole", "****");
        filteredName = filteredName.replace("ASS", "**");
        filteredName = filteredName.replace("asshole", "****");
        filteredName = filteredName.replace("bastard", "****");
        filteredName = filteredName.replace("bbscity", "****");
        filteredName = filteredName.replace("beijingspring", "****");
        filteredName = filteredName.replace("bignews", "****");
        filteredName = filteredName.replace("bitch", "****");
        filteredName = filteredName.replace("Bitch", "****");
        filteredName = filteredName.replace("bjzc", "****");
        filteredName = filteredName.replace("boxun", "****");
        filteredName = filteredName.replace("chengmingmag", "****");
        filteredName = filteredName.replace("chinesenewsweek", "****");
        filteredName = filteredName.replace("cunt", "****");
        filteredName = filteredName.replace("dajiyuan", "****");
        filteredName = filteredName.replace("damm", "****");
        filteredName = filteredName.replace("damn", "****");
        filteredName = filteredName.replace("dick", "****");
        filteredName = filteredName.replace("Dick", "****");
        filteredName = filteredName.replace("DICK", "****");
        filteredName = filteredName.replace("epochtimes", "****");
        filteredName = filteredName.replace("F.L.G", "***");
        filteredName = filteredName.replace("falun", "****");
        filteredName = filteredName.replace("fawanghuihui", "****");
        filteredName = filteredName.replace("fgmtv", "****");
        filteredName = filteredName.replace("flg", "***");
        filteredName = filteredName.replace("FLG", "***");
        filteredName = filteredName.replace("fofg", "****");
        filteredName = filteredName.replace("fosaon", "****");
        filteredName = filteredName.replace("fu(", "***");
        filteredName = filteredName.replace("fuc", "***");
        filteredName = filteredName.replace("Fuck", "****");
        filteredName = filteredName.replace("FUCK", "****");
        filteredName = filteredName.replace("FUCKYOU", "****");
        filteredName = filteredName.replace("fuckyou", "****");
        filteredName = filteredName.replace("fuk", "***");
        filteredName = filteredName.replace(",fv(", "**");
        filteredName = filteredName.replace("fvc", "***");
        filteredName = filteredName.replace("gamemaster", "****");
        filteredName = filteredName.replace("GAMEMASTER", "****");
        filteredName = filteredName.replace("gameMASTER", "****");
        filteredName = filteredName.replace("GAMEmaster", "****");
        filteredName = filteredName.replace("ＧＡＭＥ　ｍａｓｔｅｒ", "****");
        filteredName = filteredName.replace("ｇａｍｅ　ＭＡＳＴＥＲ", "****");
        filteredName = filteredName.replace("ＧＡＭＥ　ＭＡＳＴＥＲ", "****");
        filteredName = filteredName.replace("ｇａｍｅ　ｍａｓｔｅｒ", "****");
        filteredName = filteredName.replace("GameMaste", "****");
        filteredName = filteredName.replace("GameMaster", "****");
        filteredName = filteredName.replace("GAMEMASTER", "****");
        filteredName = filteredName.replace("gc365", "****");
        filteredName = filteredName.replace("globalrescue", "****");
        filteredName = filteredName.replace("Gm", "**");
        filteredName = filteredName.replace("gM", "**");
        filteredName = filteredName.replace("gm", "**");
        filteredName = filteredName.replace("minghui", "****");
        filteredName = filteredName.replace("mingpaonews", "****");
        filteredName = filteredName.replace("minhui", "****");
        filteredName = filteredName.replace("NMD", "**");
        filteredName = filteredName.replace("NND", "***");
        filteredName = filteredName.replace("nnd", "***");
        filteredName = filteredName.replace("on9", "***");
        filteredName = filteredName.replace("ON9", "***");
        filteredName = filteredName.replace("orgasmus", "****");
        filteredName = filteredName.replace("T.M.D", "****");
        filteredName = filteredName.replace("JB", "**");
        filteredName = filteredName.replace("jb", "**");
        filteredName = filteredName.replace("peacehall", "****");
        filteredName = filteredName.replace("penis", "****");
        filteredName = filteredName.replace("phuc", "****");
        filteredName = filteredName.replace("piss", "****");
        filteredName = filteredName.replace("PUSSY", "****");
        filteredName = filteredName.replace("pussy", "****");
        filteredName = filteredName.replace("renminbao", "****");
        filteredName = filteredName.replace("ri", "**");
        filteredName = filteredName.replace("SB", "**");
        filteredName = filteredName.replace("sb", "**");
        filteredName = filteredName.replace("screw", "****");
        filteredName = filteredName.replace("secretchina", "****");
        filteredName = filteredName.replace("sega", "****");
        filteredName = filteredName.replace("sex", "****");
        filteredName = filteredName.replace("sf", "****");
        filteredName = filteredName.replace("sh!t", "****");
        filteredName = filteredName.replace("shengda", "****");
        filteredName = filteredName.replace("SHIT", "****");
        filteredName = filteredName.replace("shit", "****");
        filteredName = filteredName.replace("shyt", "****");
        filteredName = filteredName.replace("SM", "**");
        filteredName = filteredName.replace("snatch", "****");
        filteredName = filteredName.replace("soundofhope", "****");
        filteredName = filteredName.replace("SUCK", "****");
        filteredName = filteredName.replace("suck", "****");
        filteredName = filteredName.replace("Suck", "****");
        filteredName = filteredName.replace("TMD", "****");
        filteredName = filteredName.replace("tmd", "***");
        filteredName = filteredName.replace("TNND", "****");
        filteredName = filteredName.replace("tnnd", "****");
        filteredName = filteredName.replace("WG", "**");
        filteredName = filteredName.replace("wg", "**");
        filteredName = filteredName.replace("WG", "**");
        filteredName = filteredName.replace("Wg", "**");
        filteredName = filteredName.replace("wG", "**");
        filteredName = filteredName.replace("wg", "**");
        filteredName = filteredName.replace("xinguangming", "****");
        filteredName = filteredName.replace("xinsheng", "****");
        filteredName = filteredName.replace("yuanming", "****");
        filteredName = filteredName.replace("zhengjian", "****");
        filteredName = filteredName.replace("zhengqing", "****");
        filteredName = filteredName.replace("zhengwunet", "****");
        filteredName = filteredName.replace("zhongguohun", "****");
        filteredName = filteredName.replace("j8", "**");
        filteredName = filteredName.replace("NPC", "***");

        // Writes the masked name back into the field, so the user sees what will be sent.
        mEtUserName.setText(filteredName);
        String password = mEtPassword.getText().toString().trim();
        // Event 178 is reported on every call, even if the format check below then blocks the
        // request.
        ReportCenterManager.getInstance().reportEvent(new EventItem(178, "registration_register", 0, "", "打开‘账号注册’界面后，点击‘注册’时上报,验证方式：", true), null);
        String referer_ex = StatisticsManager.getReferer(getContext());
        String ad_param = StatisticsManager.getAdParam(getContext());
        String appId = AppUtil.getMetaValue(getContext(), "app_id");
        // Nothing is sent unless the masked name and the password pass CommonUtil.checkFormat.
        if (CommonUtil.checkFormat(getContext(), filteredName, password)) {
            Map<String, Object> params = new HashMap<>();
            params.put("username", filteredName);
            params.put("password", password);
            params.put("return_json", "1");
            params.put("referer_ex", referer_ex);
            params.put("ad_param", ad_param);
            params.put("app_id", appId);
            // Sent as the string "1" or "0", separate from the registration limit checked earlier.
            params.put("is_emulator", EmulatorDetector.isEmulator(getContext()) ? "1" : "0");
            params.put("captcha_type", type);
            // The token is URL-encoded as UTF-8 before joining; without a token an empty string is
            // sent. captcha_data is never cleared here, so a token from an earlier captcha success
            // is sent again on a later attempt.
            if (!TextUtils.isEmpty(captcha_data)) {
                try {
                    params.put("captcha_data", URLEncoder.encode(captcha_data, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                params.put("captcha_data", "");
            }
            // Milliseconds since the epoch, as a string.
            params.put("timestamp", System.currentTimeMillis() + "");
            // putAll overwrites keys already present, so shared device data wins over earlier
            // entries with the same name, while the two puts below win over it.
            params.putAll(DevicesUtil.getpublicData(getContext()));

            params.put("reg_client_mode", 1);
            params.put("login_type", 1);

            // The whole parameter string is encrypted, and the server receives only "data" plus
            // "method".
            String paramStr = HttpUtil.prepareParam(params);
            //执行RSA加密步骤
            paramStr = RsaTool.encrypt(paramStr);
            Map<String, Object> paramsNew = new HashMap<>();
            paramsNew.put("data", paramStr);
            paramsNew.put("method", "POST");

            //游戏接入注册接口
            CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(getContext(),
                    "/user/encrypt_register", paramsNew, "正在注册...", false, new CSMasterHttpCallBack() {
                        @Override
                        public void onResponse(String result) {
                            // These feed report event 179: action_value 0 means success, 1 failure
                            // with action_error_msg as the reason.
                            String action_error_msg = "";
                            int action_value = 0;
                            try {
                                // An empty body shows a toast and returns before event 179, so
                                // this case is not reported.
                                if (TextUtils.isEmpty(result)) {
                                    Toast.makeText(getContext(), "请求失败", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The anonymous TypeReference subclass keeps the generic type so
                                // the data field parses as LoginResponse.
                                TypeReference<ResponseRootBeanT<LoginResponse>> typeRef = new TypeReference<ResponseRootBeanT<LoginResponse>>() {
                                };
                                ResponseRootBeanT<LoginResponse> dataBean = JSON.parseObject(result, typeRef.getType());
                                // Success needs code 1 and a non-null data object; code 1 without
                                // data falls through to the generic error branch.
                                if (Integer.valueOf(dataBean.getCode()) == 1 && dataBean.getData() != null) {
                                    LoginResponse data = dataBean.getData();

                                    // Media registration is reported with the pre-mask userName.
                                    CSMediaUtil.getInstance().regist(mContext, userName, "username", null);

                                    // Saved with the trimmed input read at the start of register
                                    // and the trimmed password, under the "csregister" tag.
                                    mLastRegisterAccount = new Account(userName, password);
                                    CommonUtil.saveAccount(mLastRegisterAccount,
                                            "csregister");
                                    // Captures this dialog with its filled fields; the toast tells
                                    // the user the credentials went to the photo album.
                                    ScreenUtils.screenShot(mContext, RegisterDialog.this);
                                    Toast.makeText(mContext, "账号密码已保存至个人相册，请妥善保管", Toast.LENGTH_SHORT).show();
                                    action_value = 0;
                                    // Dismisses this dialog and opens LoginDialog flagged as a
                                    // register result, with auto-login and the new account.
                                    backLogin(true, true, mLastRegisterAccount);
                                } else if (Integer.valueOf(dataBean.getCode()) == -13) {
                                    action_value = 1;
                                    action_error_msg = dataBean.getMsg();
                                    final CSShowTipsDialog tipsDialog = new CSShowTipsDialog(mContext);
                                    tipsDialog.initData("账号注销提醒", dataBean.getMsg(), "取消", "我知道了", 2, new CSShowTipsDialog.OnClickListenerCallBack() {
                                        @Override
                                        public void onClickListener(Boolean isFlag) {

                                        }
                                    });
                                    tipsDialog.show();

                                } else {
                                    action_value = 1;
                                    action_error_msg = dataBean.getMsg();
                                    Toast.makeText(mContext, dataBean.getMsg(), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                action_value = 1;
                                action_error_msg = e.getMessage();
                            } catch (Exception e) {
                                e.printStackTrace();
                                action_error_msg = e.getMessage();
                                action_value = 1;
                            }
                            // For example, a failed attempt gives "userName=ab12&msg=" followed by
                            // the server message; a success gives only "userName=ab12".
                            StringBuilder reason = new StringBuilder();
                            reason.append("userName=").append(userName);
                            if (action_value == 1) {
                                reason.append("&msg=").append(action_error_msg);
                            }
                            // Sent on every path through onResponse except the empty-body early
                            // return.
                            ReportCenterManager.getInstance().reportEvent(new EventItem(179, "registration_register_result",
                                            action_value, CSGameSDK.defaultSDK().getChannel(mContext), reason.toString(), true),
                                    null);
                        }

                        // A cancelled request is reported as failure with a fixed message.
                        @Override
                        public void onCancel() {
                            ReportCenterManager.getInstance().reportEvent(new EventItem(179, "registration_register_result", 1,
                                            CSGameSDK.defaultSDK().getChannel(mContext), "userName=" + userName + "&msg=注册失败", true),
                                    null);

                        }
                    });
        }
    }

    /**
     * View lookup itself comes from the annotations; this method sets the agreement text, restores
     * the checkbox from SpConfig and hides the one-key row when the switch is off or the
     * "cs_has_sim" preference is false.
     */
    protected void findViewById() {
        setAgreementText();
        mCbxJQProtocol.setChecked(SpConfig.getProtocolState(mContext));

        if (!OnekeyLoginSDKUtil.OPEN
                || !(boolean) SharedPreferenceUtil.getPreference(getContext(), "cs_has_sim", false)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            ll_login_oneKey.setVisibility(View.GONE);
        }

        // Adds the shared password input filters to the password field.
        CommonUtil.getInstance().addPasswordFilters(mEtPassword);
    }

    /**
     * Requests a suggested username with length 9, type 4, the device IMEI and the game id, and
     * fills both fields when the response arrives.
     */
    protected void processLogic() {
        mGameParams = CSGameSDK.mGameParams;
        Map<String, Object> rqMap = new HashMap<>();
        rqMap.put("length", 9);
        rqMap.put("type", 4);
        rqMap.put("imei", DeviceManager.getInstance().getImei(getContext()));//imei
        rqMap.put("game_id", CSGameSDK.mGameParams.getGameId());//游戏id

        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doGet(getContext(),
                "/user/fast_reg_username", rqMap, "正在请求...", false, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            String userName;
                            JSONObject jsonObject = new JSONObject(result);
                            // Code 1 reads "username" from the data string parsed as JSON; any
                            // other code uses a random number below 1,000,000,000, which can be
                            // shorter than 9 digits: 0.0123456789 gives 12345678.
                            if (jsonObject.optInt("code") == 1) {
                                String data = jsonObject.optString("data");
                                userName = new JSONObject(data).optString("username");
                            } else {
                                userName = (int) (Math.random() * 1000000000) + "";
                            }
                            mEtUserName.setText(userName);

                            // genPwd always returns 8 characters, so any parse failure above is
                            // caught and leaves both fields and both auto fields unchanged.
                            int length = 8;
                            String password = genPwd(length);
                            mEtPassword.setText(password + "");
                            autoRegUsername = userName;
                            autoRegPass = password + "";

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // On cancel, a network tip is shown only when the SDK's stored context is an
                    // Activity.
                    @Override
                    public void onCancel() {
                        if (CSGameSDK.mContext != null && CSGameSDK.mContext instanceof Activity) {
                            NetWorkUtil.checkNetworkTip((Activity) CSGameSDK.mContext);
                        }
                    }
                });
    }

    /**
     * Always returns two lowercase letters followed by six digits, for example "kq402917", drawn
     * from SecureRandom.
     */
    public static String genPwd(int length) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String numbers = "0123456789";
        // 生成随机的密码
        Random random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        // 添加随机字母（2个字母）
        for (int i = 0; i < 2; i++) {
            // Each pick is an index from 0 to 25 into the lowercased alphabet.
            password.append(letters.toLowerCase().charAt(random.nextInt(letters.length())));
        }
        // 添加随机数字（6个数字）
        for (int i = 0; i < 6; i++) {
            password.append(numbers.charAt(random.nextInt(numbers.length())));
        }
        return password.toString();
    }

    /**
     * 设置用户协议和隐私政策文本的点击事件
     */
    private void setAgreementText() {
        // Both bracketed titles must stay in this string: their spans are found with indexOf, and
        // a missing title gives -1 and invalid span bounds.
        String content = "我已阅读并同意《用户协议》和《隐私政策》";
        SpannableString sp = new SpannableString(content);

        // 设置《用户协议》的点击事件
        int userStart = content.indexOf("《用户协议》");
        // Each bracketed title is 6 characters, so the user span is 7 to 13 and the privacy span,
        // found below, is 14 to 20 in this 20-character string.
        int userEnd = userStart + "《用户协议》".length();
        sp.setSpan(new ForegroundColorSpan(Color.RED), userStart, userEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span opens the agreement activity, and updateDrawState keeps the link red without an
        // underline.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showNoticeDialog("yhxy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.RED);
                ds.setUnderlineText(false); // 去掉下划线
            }
        }, userStart, userEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置《隐私政策》的点击事件
        int privacyStart = content.indexOf("《隐私政策》");
        int privacyEnd = privacyStart + "《隐私政策》".length();
        sp.setSpan(new ForegroundColorSpan(Color.RED), privacyStart, privacyEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same pattern as above, opening the privacy policy with type "ysxy".
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showNoticeDialog("ysxy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.RED);
                ds.setUnderlineText(false); // 去掉下划线
            }
        }, privacyStart, privacyEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTxtJQProtocol.setText(sp);
        // LinkMovementMethod is needed for ClickableSpan clicks to fire; the transparent highlight
        // removes the pressed-link background.
        mTxtJQProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        mTxtJQProtocol.setHighlightColor(Color.TRANSPARENT);
    }


    protected void setListener() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        return super.onKeyDown(keyCode, event);
    }

}
