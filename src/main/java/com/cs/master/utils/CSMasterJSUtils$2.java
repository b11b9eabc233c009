package com.cs.master.utils;

import android.widget.Toast;

import com.cs.master.callback.CSMasterHttpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class SwitchLoginCallBack implements CSMasterHttpCallBack {

    final String password;
    final String username;
    final CSMasterJSUtils jsUtils;

    SwitchLoginCallBack(CSMasterJSUtils jsUtils,String username, String password) {
        this.jsUtils=jsUtils;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onResponse(String s) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(s);
            if (jsonObject.getInt("code") == 1) {
                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data").toString());
                if (jsonObject1.getInt("status") == 0) {
                    BroadCastUtils.sendBroadCast(CSMasterJSUtils.getActivity(jsUtils), jsonObject.getString("data").toString(), 1);
                    SharedPreferenceUtil.savePreference(CSMasterJSUtils.getActivity(jsUtils), "switchLoginType", "swithlogin");
                    JSONObject userBean = new JSONObject();
                    userBean.put("jusername", username);
                    SharedPreferenceUtil.savePreference(CSMasterJSUtils.getActivity(jsUtils), "switchUserInfo", userBean.toString());
                    CSMasterJSUtils.getLoginDialog(jsUtils).cancel();
                }else{
                    Toast.makeText(CSMasterJSUtils.getActivity(jsUtils), jsonObject1.getString("msg"), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(CSMasterJSUtils.getActivity(jsUtils), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {

    }
}
