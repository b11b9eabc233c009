package com.cs.master.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.callback.CSMasterHttpCallBack;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CSMasterLoginInfoCallBack implements CSMasterHttpCallBack {
    final Context context;
    final Long registerTime;
    final Map loginInfoMap;

    CSMasterLoginInfoCallBack(Context context, Long registerTime, Map loginInfoMap) {
        this.context = context;
        this.registerTime = registerTime;
        this.loginInfoMap = loginInfoMap;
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
                return;
            }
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
                if (curTime - registerTime > contrastTime) {
                    CSMasterUtil.isContrastTimeReturn = true;
                } else {
                    CSMasterUtil.isContrastTimeReturn = false;
                }
            }
            loginInfoMap.put("isSwitch", isSwitch);
            loginInfoMap.put("maxAmount", maxAmount);
            loginInfoMap.put("version", version);
            loginInfoMap.put("isContrastTimeReturn", CSMasterUtil.isContrastTimeReturn);
            loginInfoMap.put("set_times", set_times);
        } catch (JSONException e) {
            Log.e("tag", "解析错误");
        }
    }

    @Override
    public void onCancel() {

    }
}
