/*
 * Requests a new API key from the key endpoint, test or production according to the manager's
 * testMode, with an empty body and the current key attached. On a reply with code 0 it stores the
 * key in the shared static apiKey and in SharedPreferences along with a local expiry time, then
 * hands the key to the callback. Any other code, a failed request or a parse error is only logged
 * or ignored. In that case the callback is not called, so the waiting event or retry is not run by
 * this task.
 */
package com.cs.report.center;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 / 刷新 API KEY 的包装任务，完成后触发回调。
 */
class KeyFetchTask implements Runnable {
    private final ReportCenterManager manager;
    private final ReportCenterManager.refreshCallback callback;

    KeyFetchTask(ReportCenterManager manager, ReportCenterManager.refreshCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            HttpUtil httpUtil = HttpUtil.getInstance();
            String url = manager.testMode ? ReportCenterManager.getKey_test : ReportCenterManager.getKey;
            HashMap<String, Object> params = new HashMap<>();
            String currentKey = ReportCenterManager.apiKey;

            httpUtil.sendPostRequest(url, params, currentKey, new HttpCallbackListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (response.getInt("code") == 0) {
                            ReportCenterManager.apiKey = response.getJSONObject("data").getString("key");
                            manager.expireSeconds = response.getJSONObject("data").getLong("expire");
                            manager.serverTime = response.getJSONObject("data").getLong("time");

                            // The server's expire minus its time is the key's remaining life, and
                            // it is added to the device clock so that sendEvent can compare the
                            // result with local time despite clock skew. For example, device time
                            // 1000, server time 1060 and expire 8260 give a localExpire of 8200.
                            long localExpire = System.currentTimeMillis() / 1000
                                    + manager.expireSeconds
                                    - manager.serverTime;
                            SharedPreferences.Editor editor =
                                    manager.context.getSharedPreferences("ReportCenterManShareP",
                                            Context.MODE_PRIVATE).edit();
                            editor.putString("", ReportCenterManager.apiKey);
                            editor.putLong("localExpire", localExpire);
                            // apply() writes to disk asynchronously; the in-memory apiKey is
                            // already set, so the callback below can use it at once.
                            editor.apply();

                            if (callback != null) {
                                callback.onKeyRefreshed(ReportCenterManager.apiKey);
                            }
                        }
                    } catch (JSONException e) {
                        Log.w("TrackingRP", "refreshKey JSON parse error", e);
                    }
                }

                @Override
                public void onFailure(int statusCode, String error) {
                    Log.w("TrackingRP", "refreshKey failed, code=" + statusCode + ", error=" + error);
                }
            });
        } catch (Exception e) {
            Log.w("TrackingRP", "refreshKey exception", e);
        }
    }
}
