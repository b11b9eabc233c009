package com.cs.master.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.callback.CSMasterTriggerCallBack;
import com.cs.master.entity.user.CSMasterGotUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CSMasterUserInfoCallBack implements CSMasterHttpCallBack {
    final Context context;
    final CSMasterTriggerCallBack callBack;
    final CSMasterGotUserInfo csMasterGotUserInfo;

    CSMasterUserInfoCallBack(Context context, CSMasterTriggerCallBack callBack, CSMasterGotUserInfo csMasterGotUserInfo) {
        this.context = context;
        this.callBack = callBack;
        this.csMasterGotUserInfo = csMasterGotUserInfo;
    }


    @Override
    public void onResponse(String response) {
        try {
            JSONArray array = new JSONArray(response);
            JSONObject obj = null;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (item.getString("title").equals(ConfigUtil.getAppgameAppId(context))) {
                    obj = item;
                    break;
                }
            }
            if (obj == null) {
                callBack.onFinish(CSMasterUtil.FAIL_CODE);
                return;
            }
            LogUtil.e("libMaster", "do:" + obj.toString());
            String isSwitch = obj.getString("url");
            int maxAmount = Integer.valueOf(obj.getString("thumb"));
            obj.getString("title");
            Long curTime = Long.valueOf(obj.getString("timestamp"));
            String version = obj.getString("ext2");
            int set_times = 0;
            if (!TextUtils.isEmpty(obj.getString("ext3"))) {
                set_times = Integer.valueOf(obj.getString("ext3"));
            }
            if (TextUtils.isEmpty(obj.getString("ext1"))) {
                CSMasterUtil.isContrastTimeReturn = true;
            } else {
                Long contrastTime = Long.valueOf(obj.getString("ext1"));
                if (curTime - Long.valueOf(csMasterGotUserInfo.getRegister_time()) > contrastTime) {
                    CSMasterUtil.isContrastTimeReturn = true;
                } else {
                    CSMasterUtil.isContrastTimeReturn = false;
                }
            }
            if (isSwitch.equals("click")) {
                if (csMasterGotUserInfo.getMonney() >= maxAmount && CSMasterUtil.isContrastTimeReturn) {
                    if ((!TextUtils.isEmpty(version) && DevicesUtil.getVersionCode(context) > Integer.valueOf(version))
                            || csMasterGotUserInfo.getPay_times() < set_times) {
                        callBack.onFinish(CSMasterUtil.FAIL_CODE);
                        return;
                    }
                    callBack.onFinish(CSMasterUtil.SUCCESS_CODE);
                } else {
                    callBack.onFinish(CSMasterUtil.FAIL_CODE);
                }
            } else {
                callBack.onFinish(CSMasterUtil.FAIL_CODE);
            }
        } catch (JSONException e) {
            Log.e("tag", "解析错误");
            callBack.onFinish(CSMasterUtil.FAIL_CODE);
        }
    }

    @Override
    public void onCancel() {
        callBack.onFinish(CSMasterUtil.FAIL_CODE);
    }
}
