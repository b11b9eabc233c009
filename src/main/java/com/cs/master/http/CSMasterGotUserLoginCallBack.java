/*
 * Handles a login reply from the non-relay server for a CSMasterGotUserTask. It closes that task's
 * progress dialog, then lets JsonParseUtil.parseLoginResponse decode the reply and drive the
 * callback, using the task's context.
 */
package com.cs.master.http;

import android.util.Log;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.utils.DialogUtil;
import com.cs.master.utils.JsonParseUtil;
import com.cs.master.utils.LogUtil;

import org.json.JSONException;

class CSMasterGotUserLoginCallBack implements CSMasterHttpCallBack {
       final CSMasterGotUserTask userTask;
       final CSMasterCallBack callBack;

    CSMasterGotUserLoginCallBack(
            CSMasterGotUserTask userTask,
             CSMasterCallBack<CSMasterGotUserInfo>callBack){
        this.userTask=userTask;
        this.callBack=callBack;

    }

    @Override
    public void onResponse(String response) {
        DialogUtil.dismiss(userTask.progressDialog);
        Log.e("tag","非中转服认证返回："+response);
        try
        {
            // The parser calls the callback itself; only a JSONException is turned into failure
            // code -100000 here.
            JsonParseUtil.parseLoginResponse(userTask.context, response,callBack);

        }
        catch (JSONException e)
        {
            LogUtil.i(e.toString());
            callBack.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));

        }

    }

    @Override
    public void onCancel() {
        // A cancelled request closes the dialog without calling the callback.
        DialogUtil.dismiss(userTask.progressDialog);
    }
}
