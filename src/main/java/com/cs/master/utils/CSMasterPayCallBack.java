package com.cs.master.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.callback.CSMasterTriggerCallBack;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.widget.CSMasterWebviewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

final class CSMasterPayCallBack implements CSMasterHttpCallBack {
    final int maxAmount;
    final boolean timeCompare;
    final String version;
    final Context context;
    final Integer setTimes;
    final String userName;
    final CSMasterCpPayInfo masterCpPayInfo;
    final String channelName;
    final CSMasterTriggerCallBack callBack;

    CSMasterPayCallBack(int maxAmount, boolean timeCompare, String version, Context context, Integer setTimes, String userName, CSMasterCpPayInfo masterCpPayInfo, String channelName, CSMasterTriggerCallBack callBack) {
        this.maxAmount = maxAmount;
        this.timeCompare = timeCompare;
        this.version = version;
        this.context = context;
        this.setTimes = setTimes;
        this.userName = userName;
        this.masterCpPayInfo = masterCpPayInfo;
        this.channelName = channelName;
        this.callBack = callBack;
    }

    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equals("0")) {
                Float checksum = Float.valueOf(object.getString("checksum"));
                int paytimes = 0;
                if (object.has("times")) {
                    if (!(object.getString("times") == null || object.getInt("times") == 0)) {
                        paytimes = object.getInt("times");
                    }
                }
                if ((checksum > maxAmount || checksum.floatValue() == maxAmount) && timeCompare) {
                    if ((!TextUtils.isEmpty(version) && DevicesUtil.getVersionCode(context) > Integer.valueOf(version))
                            || setTimes > paytimes) {
                        callBack.onFinish(CSMasterUtil.FAIL_CODE);
                    } else {
                        String web_url = "http://pay.example/pay.php?" + "username=" + encodeParam(userName)
                                + "&amount=" + encodeParam(masterCpPayInfo.getAmount())
                                + "&gid=" + encodeParam(ConfigUtil.getAppgameAppId(context))
                                + "&_server=" + encodeParam(masterCpPayInfo.getZoneId())
                                + "&union=1"
                                + "&extra_info=" + encodeParam(masterCpPayInfo.getExtraData())
                                + "&cp=" + encodeParam(channelName);
                        Intent intent = new Intent(context, CSMasterWebviewActivity.class);
                        JSONObject param = new JSONObject();
                        param.put("userName", userName);
                        param.put("amount", masterCpPayInfo.getAmount());
                        param.put("zoneId", masterCpPayInfo.getZoneId());
                        param.put("extra_info", masterCpPayInfo.getExtraData());
                        intent.putExtra("url", web_url);
                        intent.putExtra("param", param.toString());
                        intent.putExtra("channel", channelName);
                        context.startActivity(intent);
                        callBack.onFinish(CSMasterUtil.SUCCESS_CODE);
                    }
                } else {
                    callBack.onFinish(CSMasterUtil.FAIL_CODE);
                }
            }
        } catch (JSONException e) {
            callBack.onFinish(CSMasterUtil.FAIL_CODE);
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
        callBack.onFinish(CSMasterUtil.FAIL_CODE);
    }
}
