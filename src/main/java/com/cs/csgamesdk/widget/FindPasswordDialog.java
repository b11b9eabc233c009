/*
 * Two clicks drive the dialog. codeClick checks the account and phone and asks for an SMS code,
 * and starts the resend timer only when the reply's code is 1. submitClick checks all four fields
 * and posts the reset. Both requests merge the device's public data into their params. The fields
 * are bound through ViewField and the clicks through Click. Every way out of the dialog goes
 * through backLogin, which replaces this dialog with a fresh LoginDialog that carries the same
 * callback.
 */
package com.cs.csgamesdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cs.csgamesdk.entity.Account;
import com.cs.csgamesdk.http.response.LoginResponse;
import com.cs.csgamesdk.http.utils.CSGameSDKMasterNoChangeDomainAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.http.utils.NetWorkUtil;
import com.cs.csgamesdk.sdk.CSCallback;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.AuthCodeTimer;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.Constant;
import com.cs.csgamesdk.util.DevicesUtil;
import com.cs.csgamesdk.util.annotations.Click;
import com.cs.csgamesdk.util.annotations.Content;
import com.cs.csgamesdk.util.annotations.ViewField;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Resets a forgotten password through the account's phone: an SMS code is sent to the phone, then
 * the account, phone, code and new password go to the forget-password path. On success the saved
 * login takes the new password, the modify-password broadcast tells open login dialogs, and the
 * account login opens filled in.
 */
@Content("cs_dialog_find_password")
public class FindPasswordDialog extends AbsDialog {

    @ViewField("et_find_pwd_username")
    private EditText mEtUserName;
    @ViewField("et_find_pwd_mobile")
    private EditText mEtMobile;
    @ViewField("et_find_pwd_code")
    private EditText mEtCode;
    @ViewField("et_find_pwd_password")
    private EditText mEtPassword;
    @ViewField("btn_find_pwd_code")
    private Button mBtnCode;

    /**
     * Never used by this dialog itself; backLogin hands it to the LoginDialog it opens, so the
     * login result still reaches whoever set it here.
     */
    private CSCallback<LoginResponse> mCallback;
    private AuthCodeTimer timer;

    public FindPasswordDialog(Context context) {
        super(context, 0.8240741f);
    }

    public void setCallback(CSCallback<LoginResponse> callback) {
        mCallback = callback;
    }

    @Override
    protected void initViews() {
        // 60 * 1000 = 60 000 ms in all, ticking every 1000 ms, over the code button.
        timer = new AuthCodeTimer(60 * 1000, 1000, mBtnCode);
    }

    @Click("iv_find_pwd_back")
    private void backClick(View v) {
        // Passes no account, unlike the success path, which passes the reset account.
        backLogin(null);
    }

    @Click("btn_find_pwd_code")
    private void codeClick(View v) {
        // Both values are trimmed, so surrounding spaces neither fail the checks nor reach the
        // server.
        String userName = mEtUserName.getText().toString().trim();
        String mobile = mEtMobile.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            CommonUtil.showMessage(getContext(), "请输入账号");
            return;
        }
        if (!CommonUtil.isPhoneNumber(mobile)) {
            CommonUtil.showMessage(getContext(), "手机号码格式不正确");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("username", userName);
        params.put("mobile", mobile);
        params.put("send_type", "2");
        // putAll runs after the form values, so a public-data key with the same name would replace
        // them.
        params.putAll(DevicesUtil.getpublicData(getContext()));
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(getContext(), Constant.NEW_SEND_CAPTCHA, params,
                "正在下发验证码...", false, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only code 1 counts as sent. Any other value shows the reply's msg,
                            // and so does a missing code, which optInt reads as 0. A body that is
                            // not JSON is only printed.
                            if (json.optInt("code") == 1) {
                                CommonUtil.showMessage(getContext(), "短信验证码已发送到您的手机");
                                // The countdown starts only here, so the timer does not run after
                                // a refused request.
                                timer.start();
                            } else {
                                CommonUtil.showMessage(getContext(), json.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Shows a fixed failure message and leaves the timer stopped.
                        CommonUtil.showMessage(getContext(), "下发验证码失败");
                    }
                });
    }

    @Click("btn_find_pwd_submit")
    private void submitClick(View v) {
        // userName and password are final because the success callback below reuses them for the
        // saved login, the broadcast and the new dialog.
        final String userName = mEtUserName.getText().toString().trim();
        String mobile = mEtMobile.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        final String password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            CommonUtil.showMessage(getContext(), "请输入账号");
            return;
        }
        if (!CommonUtil.isPhoneNumber(mobile)) {
            CommonUtil.showMessage(getContext(), "手机号码格式不正确");
            return;
        }
        // Unlike the other checks, no message is shown here when this check fails; checkAuthCode
        // is given the context instead.
        if (!CommonUtil.checkAuthCode(getContext(), code)) {
            return;
        }
        if (!CommonUtil.checkPwdValidate(password)) {
            CommonUtil.showMessage(getContext(), "新密码格式不正确");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("username", userName);
        params.put("mobile", mobile);
        params.put("captcha", code);
        params.put("new_password", password);
        params.putAll(DevicesUtil.getpublicData(getContext()));
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(getContext(), Constant.NEW_FORGET_PASSWORD, params,
                "正在重置密码...", false, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // On code 1 the order is fixed: update the saved login in LOGIN_FILE,
                            // broadcast the change, tell the user, then swap to the login dialog.
                            if (json.optInt("code") == 1) {
                                CommonUtil.updateLoginAccount(userName, password, Constant.LOGIN_FILE);
                                Intent intent = new Intent(Constant.MODIFY_PASSWORD_RECEIVER);
                                // setPackage limits the broadcast to receivers in this app's own
                                // package.
                                intent.setPackage(getContext().getPackageName());
                                intent.putExtra("userName", userName);
                                intent.putExtra("password", password);
                                getContext().sendBroadcast(intent);
                                CommonUtil.showMessage(getContext(), "密码已重置，请使用新密码登录");
                                // The new dialog gets the account and the new password, so the
                                // user can log in at once.
                                backLogin(new Account(userName, password));
                            } else {
                                CommonUtil.showMessage(getContext(), json.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // On failure only a network tip is shown, and only when the SDK's stored
                        // context is an Activity. The dialog stays open with its fields intact.
                        if (CSGameSDK.mContext instanceof Activity) {
                            NetWorkUtil.checkNetworkTip((Activity) CSGameSDK.mContext);
                        }
                    }
                });
    }

    /**
     * Dismisses first, then opens a new LoginDialog on the same context. account is null from the
     * back button, or the reset account after success.
     */
    private void backLogin(Account account) {
        dismiss();
        LoginDialog dialog = new LoginDialog(getContext());
        dialog.setCallback(mCallback);
        dialog.setLastLoginAccount(account);
        dialog.show();
    }
}
