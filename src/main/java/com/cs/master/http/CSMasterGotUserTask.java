/*
 * Sends a login or account-registration request built from a CSMasterLoginChannel and returns the
 * result through a callback. doRequest checks connectivity and shows a progress dialog; dismissing
 * that dialog cancels the request. It then picks the login URL from the packaged apk type and
 * posts, with optional headers. JsonParseUtil.parseLoginResponse handles the reply. The running
 * task is kept so doCancel can stop it, and progressDialog and context are package-visible for
 * CSMasterGotUserLoginCallBack.
 */
package com.cs.master.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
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

public class CSMasterGotUserTask
    {

    /**
     * tag
     */
    private static final String TAG = "task";



    /**
     * http连接
     */
    private CSMasterAsyTask task;

    /**
     * 加载时的窗口
     */
    ProgressDialog progressDialog;

    Context context;


    public static CSMasterGotUserTask newInstance(Context context)
        {
        return new CSMasterGotUserTask(context);
        }

    private CSMasterGotUserTask(Context context)
        {
        this.context = context;
        }


    /**
     * 登录/账号注册请求
     * @param channel
     *            登录渠道参数
     * @param callBack
     *            登录/账号注册回调
     */
    public void doRequest(CSMasterLoginChannel channel, final CSMasterCallBack<CSMasterGotUserInfo> callBack)
        {
        // A null headers map is passed through to CSMasterAsyTask.doPost.
        doRequest(channel,null,callBack);
        }

    public void doRequest(CSMasterLoginChannel channel,  Map<String,String> headers,final CSMasterCallBack<CSMasterGotUserInfo> callBack)
        {


        // The map is built before the network check, so channel.build runs even when no request
        // follows.
        final Map<String,Object> map = channel.build();


        // When offline, only a toast is shown and the callback is not called.
        if (!NetworkUtil.isNetworkConnected(context))
            {
            Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
            }
        progressDialog = DialogUtil.showProgress(context, "正在获取用户信息..", new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
                {

                    // Any dismissal of the dialog cancels the running task.
                    doCancel();
                }
        });

        // Each call replaces the stored task, so doCancel reaches only the most recent request.
        task = CSMasterAsyTask.newInstance();

        String loginUrl;
        // An apk type of 3 selects the V3 combined-login address; any other value uses the V2
        // URL_LOGIN_VERIFY.
        if (CSPermissionUtil.getCs_outapk_type(context, 1) == 3){
            loginUrl = CSMasterHttp.V3_URL_LOGIN_VERIFY;
        }else {
            loginUrl = CSMasterHttp.URL_LOGIN_VERIFY;
        }

        task.doPost(loginUrl, map,headers, new CSMasterHttpCallBack()
        {

            @Override
            public void onResponse(String response)
                {
                DialogUtil.dismiss(progressDialog);
                Log.e("tag","非中转服认证返回："+response);
                try
                    {
                        // The parser reports success or failure to callBack itself; only a
                        // JSONException becomes code -100000 here.
                        JsonParseUtil.parseLoginResponse(context, response,callBack);

                    }
                catch (JSONException e)
                    {
                    LogUtil.i(e.toString());
                    callBack.onFailed(new CSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
                    }
                }

            @Override
            public void onCancel()
                {
                DialogUtil.dismiss(progressDialog);
                }
        });
        }


    /**
     * 取消正在请求的用户
     *
     * @return 是否取消成功
     */
    public boolean doCancel()
        {
        // Returns false when no request has been started.
        if (task != null)
            {
            return task.cancel(true);
            }
        return false;

        }

}
