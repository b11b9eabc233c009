/*
 * Asks a remote config endpoint whether a permission prompt should be shown, and reports a yes/no
 * answer on the main thread. applyPermissionType picks the endpoint and "postfix" key from the
 * type, adds the manifest game id, and runs the request on a shared cached thread pool. The HTTP
 * callback parses the JSON. Success, a non-1 code, a parse error, cancellation and a thrown
 * exception all end in safeCallback, which moves to the main looper so callers can touch UI
 * directly. Only TYPE_FIRST and TYPE_SECOND can produce true; any other type reports false.
 */
package com.cs.master.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.http.CSMasterAsyTask;
import com.cs.master.http.CSMasterHttp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 权限申请请求类
 * 负责通过 HTTP 请求从服务器获取权限配置信息
 */
public class CSPermissionRequest {

    private static final String TAG = "CSPermissionRequest";
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

    // 线程池用于管理 HTTP 请求，避免每次请求都创建新线程
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 权限检查结果回调接口
     */
    public interface IPermissionCallback {
        void isOpenPermission(boolean isOpenPermission);
    }

    /**
     * 根据类型申请权限
     *
     * @param context  上下文
     * @param type     类型：1-查询权限开关 2-查询 SDK 初始化配置中的存储权限
     * @param callback 回调接口
     */
    public static void applyPermissionType(Context context, int type, IPermissionCallback callback) {
        // With a null context or callback the method returns without ever invoking the callback,
        // so callers must not wait for an answer in that case.
        if (context == null || callback == null) {
            Log.e(TAG, "Invalid parameters: context or callback is null");
            return;
        }

        // 确定 API 路径
        String postfix = (type == TYPE_SECOND) ?
                "SdkInitDataConfig" : "android_permission_switch";
        // Any type other than TYPE_SECOND, including unknown values, uses the permission-switch
        // key and endpoint.
        String url = (type == TYPE_SECOND) ?
                CSMasterHttp.NEW_URL_CUSTOM_API_SDKCONFIG : CSMasterHttp.NEW_URL_CUSTOM_API;

        Log.d(TAG, "Requesting permission config, key=" + postfix + ", url=" + url);

        // 构建请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("postfix", postfix);
        // getGameId yields "-1" when the manifest value can't be read, and the request is still
        // sent with that id.
        params.put("game_id", getGameId(context));
        params.put("sdk_version", "3.0.0");

        // 在线程池中执行 HTTP 请求，避免阻塞主线程
        EXECUTOR.execute(() -> {
            try {
                // The HTTP callbacks may run off the main thread, which is why each result goes
                // through safeCallback instead of calling the callback directly.
                CSMasterAsyTask.newInstance().doPost(url, params, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        // Starts as false, so an empty response, a code other than 1, a parse
                        // failure or an unrecognised type all report false.
                        boolean isOpenPermission = false;
                        try {
                            if (response == null || response.isEmpty()) {
                                Log.w(TAG, "Empty response");
                            } else {
                                // 解析响应 JSON
                                org.json.JSONObject root = new org.json.JSONObject(response);
                                // optInt returns 0 when "code" is missing or not numeric, and that
                                // takes the failure branch.
                                int code = root.optInt("code");

                                // API 返回 code=1 表示成功
                                if (code == 1) {
                                    org.json.JSONObject data = root.optJSONObject("data");

                                    // type=1: 检查 status 字段（1=关闭权限弹窗，其他=开启）
                                    if (type == TYPE_FIRST) {
                                        // For TYPE_FIRST the meaning is inverted: status "1"
                                        // suppresses the prompt. A missing data object or any
                                        // other status, e.g. "0" or "", yields true.
                                        if (data != null && "1".equals(data.optString("status"))) {
                                            isOpenPermission = false;
                                        } else {
                                            isOpenPermission = true;
                                        }
                                    }
                                    // type=2: 检查 storage_permission 字段（1=开启权限）
                                    else if (type == TYPE_SECOND) {
                                        // For TYPE_SECOND only a storage_permission of "1" enables
                                        // the prompt. optString turns a numeric 1 into "1", so
                                        // that matches too.
                                        isOpenPermission = (data != null && "1".equals(data.optString("storage_permission")));
                                    }

                                    Log.i(TAG, "Request success, isOpenPermission=" + isOpenPermission);
                                } else {
                                    Log.w(TAG, "Request failed, code=" + code);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "JSON parse failed", e);
                        }

                        // 在主线程回调结果
                        safeCallback(callback, isOpenPermission);
                    }

                    @Override
                    public void onCancel() {
                        Log.w(TAG, "HTTP request canceled");
                        // A cancelled request still gets an answer, false, so the caller is not
                        // left waiting.
                        safeCallback(callback, false);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Request exception", e);
                // An exception thrown while starting the request also reports false.
                safeCallback(callback, false);
            }
        });
    }

    /**
     * 安全地调用回调（在主线程执行）
     */
    private static void safeCallback(IPermissionCallback callback, boolean result) {
        if (callback != null) {
            try {
                // Posting through a Handler on the main looper makes the callback run on the UI
                // thread even when called from a pool thread. The try covers only the posting, not
                // exceptions the callback throws later when it runs.
                new Handler(Looper.getMainLooper()).post(() -> callback.isOpenPermission(result));
            } catch (Exception e) {
                Log.e(TAG, "Callback exception", e);
            }
        }
    }

    /**
     * 从 AndroidManifest.xml 中读取游戏 ID
     */
    private static String getGameId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo != null && appInfo.metaData != null) {
                // A missing APPGAME_APPID gives -1, which becomes "-1". A value stored under
                // another type, such as a string, also reads as -1 through Bundle.getInt.
                int gameId = appInfo.metaData.getInt("APPGAME_APPID", -1);
                Log.d(TAG, "Manifest中 gameId=" + gameId);
                return String.valueOf(gameId);
            }
        } catch (Exception e) {
            Log.e(TAG, "Read gameId failed", e);
        }
        // Reached when the lookup throws or the application has no meta-data.
        return "-1";
    }
}
