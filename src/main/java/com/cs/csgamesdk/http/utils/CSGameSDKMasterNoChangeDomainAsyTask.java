/*
 * Sends one HTTP GET or POST per task instance on AsyncTask's thread pool. It makes up to four
 * attempts with growing waits and, when allowed, rotates through a list of base URLs. The body of
 * the first 200 response goes to a callback on the main thread. doPost or doGet store the context,
 * callback and action, may show a progress dialog, and start the task; doInBackground builds the
 * URL, parameters and headers and runs the attempts. onPostExecute or onCancelled then close the
 * dialog and notify the callback, but first dealAccessToken checks the response for the
 * token-invalid code, clears the stored token and may show a relogin dialog.
 */
package com.cs.csgamesdk.http.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.ui.CSFloatViewManage;
import com.cs.csgamesdk.util.Constant;
import com.cs.csgamesdk.util.Logger;
import com.cs.csgamesdk.util.LoginTools;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.widget.CSShowTipsDialog;
import com.cs.inner.okhttp3.ConnectionPool;
import com.cs.inner.okhttp3.Dns;
import com.cs.inner.okhttp3.MediaType;
import com.cs.inner.okhttp3.OkHttpClient;
import com.cs.inner.okhttp3.Request;
import com.cs.inner.okhttp3.RequestBody;
import com.cs.inner.okhttp3.Response;
import com.cs.master.utils.MD5;
import com.cs.report.center.EventItem;
import com.cs.report.center.ReportCenterManager;

import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CSGameSDKMasterNoChangeDomainAsyTask extends AsyncTask<Object, Void, String> {
    private static final String TAG = "NC_Network_Request";
    /**
     * Counts total attempts, not extra retries: the loop in doInBackground stops once retryCount
     * reaches 4.
     */
    private static final int MAX_RETRY_TIME = 4;
    /**
     * Seconds, applied to the connect, read and write timeouts of the shared client.
     */
    private static final int TIME_OUT = 30;
    /**
     * JSON and FORM are the two body types a POST can carry; bJson in doInBackground picks between
     * them.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * One static client is shared by every task, so all requests share its connection pool: up to
     * 8 idle connections, kept for 5 minutes. Cookies are kept by CSCookieJar, one pool for all the
     * API hosts, so the login's session goes with later requests (the role report) whichever host
     * they reach.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .cookieJar(new CSCookieJar())
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .connectionPool(new ConnectionPool(8, 5, TimeUnit.MINUTES))
            .dns(new Dns() {
                // Resolves every address for the host and returns IPv4 ones first and IPv6 after,
                // keeping the resolver's order within each group; for example [v6a, v4a, v6b, v4b]
                // becomes [v4a, v4b, v6a, v6b]. With no IPv4 address the resolver's list is
                // returned unchanged.
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    try {
                        Log.e("OkHttp-DNS", "lookup host : " + hostname);
                        List<InetAddress> inetAddressList = Arrays.asList(InetAddress.getAllByName(hostname));

                        // IPv4 地址优先，IPv6 地址排在其后
                        List<InetAddress> ipv4Addresses = new ArrayList<>();
                        List<InetAddress> ipv6Addresses = new ArrayList<>();
                        for (InetAddress inetAddress : inetAddressList) {
                            if (inetAddress instanceof Inet4Address) {
                                ipv4Addresses.add(inetAddress);
                            } else {
                                ipv6Addresses.add(inetAddress);
                            }
                        }
                        Logger.e("OkHttp-DNS", "ipv4 size : " + ipv4Addresses.size() + " ipv6 size : " + ipv6Addresses.size());

                        if (!ipv4Addresses.isEmpty()) {
                            ipv4Addresses.addAll(ipv6Addresses);
                            return ipv4Addresses;
                        }
                        return inetAddressList;
                    } catch (Throwable e) {
                        Log.e("OkHttp-DNS", "dns error : " + Log.getStackTraceString(e));
                        // Any failure, even a runtime error, is rethrown as UnknownHostException
                        // with the original as cause, the only checked type lookup may throw;
                        // doInBackground catches it and counts the attempt as failed.
                        UnknownHostException unknownHostException = new UnknownHostException(hostname);
                        unknownHostException.initCause(e);
                        throw unknownHostException;
                    }
                }
            }).build();
    private CSMasterHttpCallBack callBack;
    private ProgressDialog progressDialog;
    /**
     * Attempts made so far in this task; it also selects the base URL index and the wait before
     * the next attempt.
     */
    private int retryCount;
    private Context mContext;
    /**
     * The action as given to doPost or doGet, read by dealAccessToken for the healthz check and
     * the report text.
     */
    private String cur_url = "";
    /**
     * Token actually sent in the latest attempt, so dealAccessToken only clears the stored token
     * when a non-empty one was rejected.
     */
    private String lastSentAccessToken = "";

    private CSGameSDKMasterNoChangeDomainAsyTask() {
    }

    /**
     * An AsyncTask can be executed only once, so each request needs a fresh instance from here.
     */
    public static CSGameSDKMasterNoChangeDomainAsyTask newInstance() {

        return new CSGameSDKMasterNoChangeDomainAsyTask();
    }

    /**
     * Post  方法
     */
    public void doPost(Context context, String actionname, Map<String, Object> nameValuePairs, String progressMsg, boolean changeDomain, CSMasterHttpCallBack callBack) {
        retryCount = 0;
        mContext = context;
        this.callBack = callBack;
        this.cur_url = actionname;
        if (null != progressMsg) {
            // A null message shows no dialog; the dialog is dismissed in onPostExecute or
            // onCancelled.
            progressDialog = ProgressDialog.show(context, null, progressMsg);
        }
        if (null == nameValuePairs) {
            nameValuePairs = new HashMap<String, Object>();
        }

        // The fourth execute argument is always true here, so every POST rotates through
        // NEW_BASE_URLS.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, actionname, nameValuePairs, "POST", true);
    }

    /**
     * Get  方法
     */
    public void doGet(Context context, String actionname, Map<String, Object> nameValuePairs, String progressMsg, boolean changeDomain, CSMasterHttpCallBack callBack) {
        retryCount = 0;
        mContext = context;
        this.callBack = callBack;
        this.cur_url = actionname;
        if (null != progressMsg) {

            progressDialog = ProgressDialog.show(context, null, progressMsg);
        }

        if (null == nameValuePairs) {
            nameValuePairs = new HashMap<String, Object>();
        }

        // A "recordflag" parameter turns rotation off, which pins the GET to NEW_DOMAIN_URL on
        // every attempt.
        boolean canChangeDomain = !nameValuePairs.containsKey("recordflag");
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, actionname, nameValuePairs, "GET", canChangeDomain);
    }

    @Override
    protected String doInBackground(Object... params) {
        // The params order is fixed by the execute calls: action, parameter map, method, rotation
        // flag.
        boolean isCanChangeDomain = (boolean) params[3];
        List<String> list = new LinkedList<>();
        if (isCanChangeDomain) {
            list = new LinkedList<>(Arrays.asList(Constant.NEW_BASE_URLS));
        }

        String result = null;
        // Stops on the first non-null body, after four failed attempts, or when the task is
        // cancelled, which is checked before each attempt.
        while (result == null && retryCount < MAX_RETRY_TIME) {
            if (isCancelled()) {
                return null;
            }
            String baseURL = Constant.NEW_DOMAIN_URL;
            Response response = null;
            try {
                if (isCanChangeDomain) {
                    if (list.size() > 0) {
                        // Cycles by attempt number; with three base URLs, attempts 0, 1, 2, 3 use
                        // indexes 0, 1, 2, 0. Without rotation, or with an empty list,
                        // NEW_DOMAIN_URL is used.
                        baseURL = list.get(retryCount % list.size());
                    }
                }

                String url;
                String actionname = (String) params[0];
                // An action that is already an https URL is used as is and ignores the chosen base
                // URL.
                if (!actionname.startsWith("https:")) {
                    url = baseURL + actionname;
                } else {
                    url = actionname;
                }
                HashMap<String, Object> nameValuePairs = (HashMap<String, Object>) params[1];

                // May add access_token to the shared map before encoding, so the value recorded
                // below is what this attempt sends.
                CSAccessTokenManager.ensureAccessToken(mContext, nameValuePairs, url);
                Object tokenObj = nameValuePairs.get("access_token");
                lastSentAccessToken = (tokenObj == null) ? "" : String.valueOf(tokenObj);
                // Paths under encrypt_api or api-v2 get JSON-encoded parameters, except the three
                // listed paths, which stay form-encoded.
                boolean bParamPost = url.contains("encrypt_api") || url.contains("api-v2");
                if (url.contains("/user/info") || url.contains("/v2/sdk/logoutPop")
                        || url.contains("/v2/sdk/getGame")) {
                    bParamPost = false;
                }
                String param = bParamPost ? HttpUtil.JSONParams(nameValuePairs) : HttpUtil.prepareParam(nameValuePairs);
                Logger.e(TAG, "第" + retryCount + "次请求\n请求URL：" + url);

                String method = (String) params[2];
                if ("GET".equals(method)) {
                    if (!bParamPost) {
                        // For GET the encoded parameters are rebuilt with URL encoding and go into
                        // the query string instead of a body.
                        param = HttpUtil.prepareParamAddUrlEncoder(nameValuePairs, true);
                    } else {
                        param = HttpUtil.JSONParamsAddUrlEncoder(nameValuePairs, true);
                    }

                    if (!TextUtils.isEmpty(param)) {
                        // Joins with "&" when the action already carries a query, otherwise starts
                        // one with "?".
                        if (url.contains("?")) {
                            url = url + "&" + param;
                        } else {
                            url = url + "?" + param;
                        }
                    }
                }
                Logger.e(TAG, method + " 请求参数：" + param);
                Request.Builder request = new Request.Builder().url(url);
                request.addHeader("Charset", "UTF-8");
                request.addHeader("Session-Id", ReportCenterManager.getInstance().getSession_id());
                if (url.contains("/report/role")) {
                    // Role reports carry an MD5 of the stored session_id, the current time in
                    // milliseconds and a random number below 100, so the value differs on every
                    // attempt.
                    request.addHeader("CSRFAUTH", MD5.getMD5((String) SharedPreferenceUtil.getPreference(mContext, "session_id", "") + System.currentTimeMillis() + Math.random() * 100));
                }
                if ("POST".equals(method)) {
                    // Uses the same rule as bParamPost, so a JSON body always holds the
                    // JSON-encoded parameters and a form body the form-encoded ones.
                    boolean bJson = url.contains("encrypt_api") || url.contains("api-v2");
                    if (url.contains("/user/info") || url.contains("/v2/sdk/logoutPop")
                            || url.contains("/v2/sdk/getGame")) {
                        bJson = false;
                    }

                    RequestBody body;
                    if (bJson) {
                        body = RequestBody.create(JSON, param.getBytes(StandardCharsets.UTF_8));
                        request.addHeader("Content-Type", "application/json; charset=UTF-8");
                    } else {
                        body = RequestBody.create(FORM, param.getBytes(StandardCharsets.UTF_8));
                    }
                    request.post(body);
                } else {
                    request.get();
                }

                response = CLIENT.newCall(request.build()).execute();
                int statusCode = response.code();
                Log.e(TAG, "请求返回code:" + statusCode);
                // Only 200 counts as success; every other status, including 4xx, leaves result
                // null and leads to another attempt.
                if (statusCode == 200) {
                    if (response.body() != null) {
                        result = response.body().string();
                        Logger.e(TAG, "请求成功：" + result);
                    }
                } else {
                    Log.e(TAG, "HTTP请求失败 code = " + statusCode);
                }
            } catch (UnknownHostException e) {
                Log.e(TAG, "UnknownHostException : " + Log.getStackTraceString(e));
            } catch (ConnectException e) {
                Log.e(TAG, "ConnectException : " + Log.getStackTraceString(e));
            } catch (SocketTimeoutException e) {
                Log.e(TAG, "SocketTimeoutException : " + Log.getStackTraceString(e));
            } catch (ProtocolException e) {
                Log.e(TAG, "ProtocolException : " + Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + Log.getStackTraceString(e));
            } finally {
                // Closing each response returns its connection to the shared pool even when the
                // attempt failed or threw.
                if (response != null) {
                    try {
                        response.close();
                    } catch (Throwable ignore) {
                    }
                }
            }

            if (result == null) {
                retryCount++;
                Logger.e(TAG, "请求失败，准备重试 retryCount = " + retryCount);
                if (retryCount < MAX_RETRY_TIME) {
                    // Linear backoff: waits 1 s, 2 s and 3 s after the first three failures, and
                    // none after the fourth, which ends the loop.
                    long waitMs = retryCount * 1000L;
                    try {
                        Logger.e(TAG, "重试等待 : " + waitMs + " ms");
                        Thread.sleep(waitMs);
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        // Null when all attempts failed or the task was cancelled mid-loop; onPostExecute reports
        // null as onCancel.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A successful body goes through dealAccessToken before onResponse, so the stored token is
        // already cleared when the caller sees a token-invalid reply.
        if (callBack != null && !isCancelled()) {
            Logger.i(TAG, "网络请求:onPostExecute：" + result);
            if (result != null) {
                dealAccessToken(result);
                callBack.onResponse(result);
            }else{
                callBack.onCancel();
            }
        }
        // Dropping the callback means a task notifies its caller at most once.
        callBack = null;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancel, so the dialog and callback
        // are handled here on that path.
        super.onCancelled();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (callBack != null) {
            Logger.e(TAG, "网络请求:onCancelled()");
            callBack.onCancel();
            callBack = null;
        }
    }

    /**
     * Reacts only to JSON bodies whose code is NEW_USER_TOKEN_INVALID_CODE; bodies that are not
     * JSON throw inside the try and are ignored.
     */
    private void dealAccessToken(String result) {
        boolean isShowDialog = false;
        String tipMsg = "token失效，请您重新进行登陆";
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optInt("code") == Constant.NEW_USER_TOKEN_INVALID_CODE) {
                // A token-invalid reply to a request sent without a token leaves the stored token
                // alone.
                if (!TextUtils.isEmpty(lastSentAccessToken)) {
                    CSAccessTokenManager.clearToken(CSGameSDK.mContext);
                } else {
                    Logger.e(TAG, "45555 but access_token was empty, skip clear. url=" + cur_url);
                }
                // 仅在已登录且不是 healthz 请求时才弹窗
                if (!cur_url.contains("/user/healthz") && CSGameSDK.mContext != null && CSGameSDK.isLogined){
                    isShowDialog = true;
                    tipMsg = jsonObject.optString("msg", tipMsg);
                }
                // Reports event 502 with 0 when the relogin dialog will show and 1 when it is
                // suppressed, including the body and action.
                ReportCenterManager.getInstance().reportEvent(new EventItem(502, "sdk_user_token_invalid",
                        isShowDialog ? 0 : 1, "", jsonObject + " ,url:" + cur_url, true), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isShowDialog) {
            final String finalTipMsg = tipMsg;
            try {
                // Queued on the main looper, so the dialog opens after callBack.onResponse in
                // onPostExecute has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final CSShowTipsDialog tipsDialog = new CSShowTipsDialog(CSGameSDK.mContext);
                            tipsDialog.initData("温馨提示", finalTipMsg, "确定", "确定", 3, new CSShowTipsDialog.OnClickListenerCallBack() {
                                @Override
                                public void onClickListener(Boolean config) {
                                    // Only the confirm button closes the float dialog and starts
                                    // an account switch.
                                    if (config) {
                                        CSFloatViewManage.closeFloatDialog();
                                        CSGameSDK.isCSFloatDialogShowing = false;
                                        LoginTools.switchAccounts();
                                    }
                                }
                            });
                            tipsDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
