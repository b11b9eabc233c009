/*
 * Handles a relay-server reply for the float-icon request by pulling its "data" text and passing
 * it to CSMasterGotFloatMsgTask.parseJson, which matches entries and reports to callBack. A
 * response that is not a JSON object or lacks "data" is reported as -1003002; cancellation reports
 * -100000.
 */
package com.cs.master.http;

import android.util.Log;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class CSMasterGotFloatMsgTransferCallBack implements CSMasterHttpCallBack {

    final CSMasterGotFloatMsgTask floatMsgTask;
    final CSMasterCallBack callBack;

    CSMasterGotFloatMsgTransferCallBack(CSMasterGotFloatMsgTask floatMsgTask, CSMasterCallBack callBack) {
        this.floatMsgTask = floatMsgTask;
        this.callBack = callBack;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.e("libMaster","中转服ransferFloat—response:"+response);
        try{
            JSONObject object = new JSONObject(response);
            // A missing "data" key or a non-object response is reported as -1003002, as parseJson
            // reports its own parse errors.
            floatMsgTask.parseJson(object.getString("data"),callBack);
        }catch (JSONException e){
            callBack.onFailed(new CSMasterErrorInfo(-1003002, "json解释出错"));
        }catch (Exception e){

        }
    }

    @Override
    public void onCancel() {
        Log.e("master", "获取浮窗信息失败");
        callBack.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
    }
}
