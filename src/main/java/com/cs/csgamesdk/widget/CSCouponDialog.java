/*
 * Shows a coupon and lets the player claim it. A single static instance is shared, and getInstance
 * and close keep it pointing at the dialog currently in use. Views and clicks are bound through
 * the annotations that DialogKnife reads. A claim posts the coupon id with account, game and
 * device fields, and the dialog closes only when the claim succeeds.
 */
package com.cs.csgamesdk.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The coupon offered after login (data of /v1/dudection/get_undrawdown_max_money: id, money,
 * name). One at a time: getInstance with data replaces the shown one, with null returns it.
 * "Claim" draws the coupon down (/v1/dudection/drawdown with its id).
 */
@Content("cs_dialog_coupon")
public class CSCouponDialog extends AbsDialog {
    private static CSCouponDialog instance;

    @ViewField("tv_coupon_money")
    private TextView tv_coupon_money;
    @ViewField("tv_coupon_name")
    private TextView tv_coupon_name;

    private final Context mContext;
    private final JSONObject mData;

    private CSCouponDialog(Context context, JSONObject data) {
        super(context, 0.8f);
        mContext = context;
        mData = data;
    }

    /**
     * With data, any current dialog is closed first and then replaced. With null and no current
     * dialog, a new empty one is created: its texts stay unset and its claim button only closes
     * it.
     */
    public static synchronized CSCouponDialog getInstance(Context context, JSONObject data) {
        if (data != null) {
            if (instance != null) {
                instance.close();
            }
            instance = new CSCouponDialog(context, data);
        } else if (instance == null) {
            instance = new CSCouponDialog(context, null);
        }
        return instance;
    }

    /**
     * Dismisses the coupon, if shown, and forgets it.
     */
    public void close() {
        dismiss();
        synchronized (CSCouponDialog.class) {
            // Trace: A is current, and getInstance with new data calls A.close(), which clears
            // instance before B is stored. If A.close() runs again later, instance is B, not A, so
            // B stays registered.
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    protected void initViews() {
        if (mData == null) {
            return;
        }
        // optString gives an empty string for a missing key, so a coupon without money shows only
        // "¥".
        tv_coupon_money.setText("¥" + mData.optString("money"));
        tv_coupon_name.setText(mData.optString("name"));
    }

    @Click({"iv_coupon_close"})
    private void closeClick(View v) {
        close();
    }

    @Click({"btn_coupon_receive"})
    private void receive(View v) {
        if (mData == null) {
            close();
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", mData.optString("id"));
        // game_id is left out when no game params have been set.
        if (CSGameSDK.mGameParams != null) {
            params.put("game_id", CSGameSDK.mGameParams.getGameId());
        }
        params.put("username", CSGameSDK.userName);
        params.put("access_token", CSAccessTokenManager.getToken(getContext()));
        // Device fields are merged last, so any key they share with the fields above overwrites
        // that field.
        params.putAll(DevicesUtil.getpublicData(getContext()));
        CSGameSDKMasterNoChangeDomainAsyTask.newInstance().doPost(getContext(), Constant.NEW_RECEIVE_COUPON_ID, params,
                "正在领取...", false, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            Response d = JSON.parseObject(result, Response.class);
                            // Code 1 is success: the server message, or a default, is shown and
                            // the dialog closes. Any other code, or a body that cannot be parsed,
                            // shows the message or a failure default and keeps the dialog open for
                            // another try.
                            if (d != null && 1 == d.getCode()) {
                                CommonUtil.showMessage(getContext(), TextUtils.isEmpty(d.getMsg()) ? "领取成功" : d.getMsg());
                                close();
                            } else {
                                CommonUtil.showMessage(getContext(), d == null || TextUtils.isEmpty(d.getMsg()) ? "领取失败" : d.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtil.showMessage(getContext(), "领取失败");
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
}
