/*
 * Runs one login-verification POST. It builds the parameters from a CSMasterLoginChannel, checks
 * connectivity, shows a progress dialog whose dismissal cancels the request, picks the endpoint
 * and passes the response to JsonParseUtil.parseLoginResponse, which reports to the caller's
 * callback. The task and dialog sit in fields so that doCancel and the callbacks can reach them. A
 * second doRequest on the same instance replaces both, so doCancel can no longer reach the earlier
 * request.
 */
package com.cs.master.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterLoginChannel;
import com.cs.master.utils.CSPermissionUtil;
import com.cs.master.utils.DialogUtil;
import com.cs.master.utils.JsonParseUtil;
import com.cs.master.utils.LogUtil;
import com.cs.master.utils.NetworkUtil;

import java.util.Map;

import org.json.JSONException;

/**
 * CSMasterGotUserTask for channels that carry a channel_app_id: login verification on the new V2
 * endpoint (or the V3 one when cs_outapk_type is 3), answer through JsonParseUtil.parseLoginResponse.
 */
public class CSMasterGotUserNewTask {
    private final Context context;
    private CSMasterAsyTask task;
    private ProgressDialog progressDialog;

    public static CSMasterGotUserNewTask newInstance(Context context) {
        return new CSMasterGotUserNewTask(context);
    }

    private CSMasterGotUserNewTask(Context context) {
        this.context = context;
    }

    public void doRequest(CSMasterLoginChannel channel, CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        doRequest(channel, null, callBack);
    }

    /**
     * headers go out as HTTP request headers. Offline: a toast only; a cancelled or failed request
     * only closes the dialog.
     */
    public void doRequest(CSMasterLoginChannel channel, Map<String, String> headers, final CSMasterCallBack<CSMasterGotUserInfo> callBack) {
        // The parameters are built before the network check, so channel.build runs even when the
        // request is then dropped.
        Map<String, Object> map = channel.build();
        if (!NetworkUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        }
        // The listener runs on every dismissal of this dialog, so closing it by any route calls
        // doCancel on the current task.
        progressDialog = DialogUtil.showProgress(context, "正在获取用户信息..", new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                doCancel();
            }
        });
        task = CSMasterAsyTask.newInstance();
        // getCs_outapk_type is called with 1 as its second argument. Only a result of 3 selects
        // V3_URL_LOGIN_VERIFY; any other value uses the V2 URL from getUrlLoginVerifyNew.
        String url = CSPermissionUtil.getCs_outapk_type(context, 1) == 3 ? CSMasterHttp.V3_URL_LOGIN_VERIFY : CSMasterHttp.getUrlLoginVerifyNew();
        task.doPost(url, map, headers, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                DialogUtil.dismiss(progressDialog);
                LogUtil.i("login verify: " + response);
                try {
                    JsonParseUtil.parseLoginResponse(context, response, callBack);
                } catch (JSONException e) {
                    LogUtil.i(e.toString());
                    callBack.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
                }
            }

            @Override
            public void onCancel() {
                DialogUtil.dismiss(progressDialog);
            }
        });
    }

    public boolean doCancel() {
        // Returns false when no request has been started yet; otherwise it returns whatever the
        // task's cancel(true) reports.
        return task != null && task.cancel(true);
    }
}
