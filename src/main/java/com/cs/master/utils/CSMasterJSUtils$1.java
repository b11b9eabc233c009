package com.cs.master.utils;

import android.util.Log;
import android.widget.Toast;

import com.cs.master.callback.CSMasterHttpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterCallBack implements CSMasterHttpCallBack{
    final CSMasterJSUtils jsUtils;
    final JSONObject jsonObject;

    RegisterCallBack(CSMasterJSUtils csmasterJSUtils,JSONObject jsonObject) {
        this.jsUtils=csmasterJSUtils;
        this.jsonObject=jsonObject;
    }

    @Override
    public void onResponse(String s) {
        Log.e("tag", "注册返回：" + s);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(s);
            if (jsonObject.getInt("code") == 1) {
                Log.e("tag", "json数据：" + jsonObject.getJSONObject("data").toString());
                CSMasterJSUtils.saveAccountData(jsUtils,jsonObject.getString("data"), this.jsonObject.getString("username"), this.jsonObject.getString("password"));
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
