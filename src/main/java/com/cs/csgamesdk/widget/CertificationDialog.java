/*
 * Collects a name and an id number, validates them locally, then posts them with account, game and
 * device fields to the verification endpoint. setParams decides, before the views are set up,
 * whether the back key can close the dialog and whether the skip button is shown. A successful
 * submit dismisses the dialog; any failure keeps it open so the player can correct the input and
 * send again.
 */
package com.cs.csgamesdk.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.cs.csgamesdk.http.response.Response;
import com.cs.csgamesdk.http.utils.CSAccessTokenManager;
import com.cs.csgamesdk.http.utils.CSGameSDKMasterNoChangeDomainAsyTask;
import com.cs.csgamesdk.http.utils.CSMasterHttpCallBack;
import com.cs.csgamesdk.http.utils.NetWorkUtil;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.Constant;
import com.cs.csgamesdk.util.DevicesUtil;
import com.cs.csgamesdk.util.annotations.Click;
import com.cs.csgamesdk.util.annotations.Content;
import com.cs.csgamesdk.util.annotations.ViewField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Real-name verification: the player's name and 18-character resident id number, checked locally
 * (birth date and check character) and then by the server (/nppa/check). A forced dialog
 * (forceOpen 1) has no "later" and closes only after a verified submit.
 */
@Content("cs_dialog_certification")
public class CertificationDialog extends AbsDialog {

    /**
     * Weight for each of the first 17 digits in the check sum.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the check sum modulo 11 to give the expected last character.
     */
    private static final String ID_CHECK_CHARS = "10X98765432";

    @ViewField("et_certification_name")
    private EditText et_name;
    @ViewField("et_certification_id")
    private EditText et_id_number;
    @ViewField("btn_certification_submit")
    private Button btn_submit;
    @ViewField("btn_certification_skip")
    private Button btn_skip;

    private final Context mContext;
    private boolean mCancelable = false;
    private boolean mForce = false;

    public CertificationDialog(Context context, float scale) {
        super(context, scale);
        mContext = context;
    }

    /**
     * @param cancelable whether the back key may close an unforced dialog (the login chain: false)
     * @param forceOpen  1: verification cannot be skipped
     */
    public void setParams(boolean cancelable, int forceOpen) {
        mCancelable = cancelable;
        mForce = forceOpen == 1;
    }

    @Override
    protected void initViews() {
        // The back key works only when it is allowed and the dialog is not forced, so
        // setParams(true, 1) still blocks it.
        setCancelable(mCancelable && !mForce);
        btn_skip.setVisibility(mForce ? View.GONE : View.VISIBLE);
    }

    @Click("btn_certification_skip")
    private void skip(View v) {
        // Guarded again even though the button is hidden when forced, so a forced dialog never
        // closes here.
        if (!mForce) {
            dismiss();
        }
    }

    @Click("btn_certification_submit")
    private void submit(View v) {
        String name = et_name.getText().toString().trim();
        // Upper-casing lets a lowercase x pass as the check character.
        String idNumber = et_id_number.getText().toString().trim().toUpperCase(Locale.ROOT);
        if (TextUtils.isEmpty(name)) {
            CommonUtil.showMessage(getContext(), "请输入真实姓名");
            return;
        }
        // The name is checked before the id number, so an empty name is the first problem
        // reported.
        if (!isIdNumber(idNumber)) {
            CommonUtil.showMessage(getContext(), "请输入正确的身份证号码");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("real_name", name);
        params.put("id_card", idNumber);
        params.put("username", CSGameSDK.userName);
        if (CSGameSDK.mGameParams != null) {
            params.put("game_id", CSGameSDK.mGameParams.getGameId());
        }
        params.put("access_token", CSAccessTokenManager.getToken(getContext()));
        params.putAll(DevicesUtil.getpublicData(getContext()));
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(getContext(), Constant.REAL_AVLID_CHECK, params,
                "正在认证...", false, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            Response d = JSON.parseObject(result, Response.class);
                            // Code 1 closes the dialog. Any other code, or a body that cannot be
                            // parsed, shows the server message or a default and keeps the dialog
                            // open.
                            if (d != null && 1 == d.getCode()) {
                                CommonUtil.showMessage(getContext(), TextUtils.isEmpty(d.getMsg()) ? "实名认证成功" : d.getMsg());
                                dismiss();
                            } else {
                                CommonUtil.showMessage(getContext(), d == null || TextUtils.isEmpty(d.getMsg()) ? "实名认证失败" : d.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtil.showMessage(getContext(), "实名认证失败");
                        }
                    }

                    @Override
                    public void onCancel() {
                        // The network tip needs an activity, so it is skipped for any other
                        // context.
                        if (mContext instanceof Activity) {
                            NetWorkUtil.checkNetworkTip((Activity) mContext);
                        }
                    }
                });
    }

    /**
     * An 18-character resident id number: 17 digits with a real birth date (positions 7-14, not
     * in the future) and the ISO 7064 MOD 11-2 check character (0-9 or X).
     */
    static boolean isIdNumber(String id) {
        // The pattern also fixes the length at 18 and guarantees the first 17 characters are
        // digits, which the sum below relies on.
        if (id == null || !id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Non-lenient parsing rejects dates that do not exist, such as 30 February, instead of
        // rolling them into the next month.
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            // Years before 1900 and dates after the current moment are rejected. A birth date of
            // today parses to its midnight and passes.
            if (birth == null || birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Worked mapping: a remainder of 0 expects '1', 1 expects '0', 2 expects 'X', and 10
        // expects '2'.
        return ID_CHECK_CHARS.charAt(sum % 11) == id.charAt(17);
    }
}
