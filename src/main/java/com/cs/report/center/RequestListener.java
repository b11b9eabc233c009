/*
 * Handles the reporting endpoint's reply to one send. Code 0 triggers a resend of stored requests.
 * Code 1 or 401 in the body, or HTTP 401, fetches a new key and re-sends the event with retryCount
 * raised by one, while retryCount is below 2, so one event is posted at most three times. Other
 * transport failures store the built payload in datalist, and other body codes are ignored.
 */
package com.cs.report.center;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求成功 / 错误回调，根据错误码决定是否刷新 key 并重试。
 */
class RequestListener extends HttpCallbackListener {
    final ReportCenterManager manager;
    final int retryCount;
    final Context context;
    final String eventId;
    final Map params;
    final Map request;

    RequestListener(ReportCenterManager manager, int retryCount, Context context, String eventId, Map params, Map request) {
        this.manager = manager;
        this.retryCount = retryCount;
        this.context = context;
        this.eventId = eventId;
        this.params = params;
        this.request = request;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            int code = response.getInt("code");
            if( code == 0){
                //成功不用对key做任何操作
                manager.resendKept();
            }else if(code == 1 || code == 401){
                //过期的key，需要刷新，最多重试 2 次
                Log.w("TrackingRP", "callbackSuccess code=" + code + ", retryCount=" + retryCount + ", refreshing key...");
                // For example, a first send (0) and two retries (1, 2) all get code 401: the third
                // reply finds that 2 < 2 is false, and the event is given up.
                if (retryCount < 2) {
                    SuccessRetryCallback callback = new SuccessRetryCallback(this);
                    manager.executor.execute(new KeyFetchTask(manager, callback));
                }
            }

        } catch (JSONException e) {
            Log.w("TrackingRP", "JSON parse error in callbackSuccess", e);
        }
    }

    @Override
    public void onFailure(int statusCode, String error) {
        Log.w("TrackingRP", "callbackError code=" + statusCode + ", error=" + error + ", retryCount=" + retryCount);
        // An HTTP 401 at the retry limit is neither retried nor stored.
        if (statusCode == 401) {
            //需要刷新的key错误码，最多重试 2 次
            if (retryCount < 2) {
                ErrorRetryCallback callback = new ErrorRetryCallback(this);
                manager.executor.execute(new KeyFetchTask(manager, callback));
            }
        } else {
            manager.keepRequest(request);
        }
    }

}
