/*
 * Sends the activation info as a POST through CSMasterAsyTask, to NEW_URL_ACTIVE_GAME, and maps
 * the outcome onto the caller's callback. Any response body counts as success with a null result,
 * whatever the server wrote in it. A cancel notice counts as failure with null error info, so
 * callers get no result object either way.
 */
package com.cs.master.http;

import android.util.Log;

import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.entity.CSMasterActivationInfo;

public class CSMasterActivationTask {
    private static final String TAG = CSMasterActivationTask.class.getSimpleName();

    /**
     * Each call makes a new instance; the class keeps no per-instance state, so instances are
     * interchangeable.
     */
    public static CSMasterActivationTask newInstance() {
        return new CSMasterActivationTask();
    }

    /**
     * 对外走的激活接口
     */
    public void doRequest(CSMasterActivationInfo masterActivationInfo, boolean isLogin, final CSMasterCallBack<CSMasterActivationInfo> mCallback) {
        //发起“激活”请求
        CSMasterAsyTask.newInstance().doPost(CSMasterHttp.NEW_URL_ACTIVE_GAME, masterActivationInfo.buildParams(isLogin), new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String msg) {
                Log.e(TAG, "==>response:" + msg);
                //只要请求返回了结果，便回调成功
                mCallback.onSuccess(null);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "==> onCancel");
                //取消了，或失败了，都回调失败吧。
                mCallback.onFailed(null);
            }
        });
    }
}
