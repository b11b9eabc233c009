/*
 * Runs one HTTP GET or POST off the main thread and hands the body to a CSMasterHttpCallBack on
 * the main thread, with an optional progress dialog. doPost or doGet stores the context and
 * callback, shows the dialog and calls execute. doInBackground then makes up to four attempts.
 * When domain switching is on, it rotates through the configured base domains and saves in
 * preferences the domain that last answered HTTP 200. onPostExecute or onCancelled dismisses the
 * dialog and fires the callback at most once, clearing the stored jwt_token when the reply's code
 * marks it invalid.
 */
package com.cs.csgamesdk.http.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.Constant;
import com.cs.csgamesdk.util.Logger;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.report.center.ReportCenterManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CSGameSDKMasterAsyTask extends AsyncTask<Object, Void, String> {
    /**
     * This counts total attempts, not extra retries: the loop stops once retryCount reaches 4, so
     * at most four requests are sent.
     */
    private static final int MAX_RETRY_TIME = 4;
    private static final String TAG = "Network_Request";

    /**
     * Counts finished attempts, whether they succeeded or failed. It starts at zero and is never
     * reset, since an AsyncTask can only be executed once.
     */
    private int retryCount;
    /**
     * Set by doPost or doGet and nulled after it fires, so onPostExecute and onCancelled between
     * them invoke it at most once.
     */
    private CSMasterHttpCallBack callBack;
    /**
     * doInBackground reads and saves the preferred base domain through this, so it must be set
     * before execute is called; doPost and doGet both set it.
     */
    private Context mContext;
    /**
     * Applied separately to connecting and to reading, so one attempt can wait up to 30 s for
     * each.
     */
    private static final int TIME_OUT = 30 * 1000; //超时时间
    private ProgressDialog progressDialog;


    /**
     * The constructor is private, so instances come only from here, and each instance may be
     * executed once.
     */
    public static CSGameSDKMasterAsyTask newInstance() {
        return new CSGameSDKMasterAsyTask();
    }

    
    private CSGameSDKMasterAsyTask() {

    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes it. An
     * empty body gives an empty array.
     */
    private static byte[] readStream(InputStream is) throws Exception {
        int len = 0;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        byte[] data = bos.toByteArray();
        is.close();
        bos.close();
        return data;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    
    
    /**
     * Sends a POST with domain switching on, so the path is joined to a base domain in
     * doInBackground.
     */
    public void doPost(Context mContext, String path, Map<String, Object> paramsMap, String loadingMessage, boolean IsNeedSwitchDomain, CSMasterHttpCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
        if (loadingMessage != null) {
            // The dialog is shown on the calling thread, so this must run on the UI thread with a
            // Context that can host a dialog. onPostExecute, or onCancelled, dismisses it.
            progressDialog = ProgressDialog.show(mContext, null, loadingMessage);
        }
        // A null map becomes an empty one, because doInBackground casts params[1] to HashMap and
        // passes it to the encoders.
        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }

        // 是否需要进行域名切换
        execute(path, paramsMap, "POST", true);
    }

    
    
    public void doGet(Context mContext, String path, Map<String, Object> paramsMap, String loadingMessage, boolean IsNeedSwitchDomain, CSMasterHttpCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
        if (loadingMessage != null) {
            progressDialog = ProgressDialog.show(mContext, null, loadingMessage);
        }
        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }

        // A GET whose params contain the key recordflag is sent to path exactly as given. Any
        // other GET has a base domain put in front and may move to another domain on a retry.
        boolean needsSwitchDomain = !paramsMap.containsKey("recordflag");

        // 是否需要进行域名切换
        execute(path, paramsMap, "GET", needsSwitchDomain);
    }

    //params[0] String 请求地址；params[1] Map 请求参数;params[2] String get  or  post;
    // params[3] 是否需要切换域名
    @SuppressWarnings("Duplicates")
    @Override
    protected String doInBackground(Object... params) {
        // Stays null after every failed attempt. The loop ends on the first non-null body or after
        // MAX_RETRY_TIME attempts, and a null here reaches onPostExecute as a failure.
        String response = null;
        //用于存放待尝试的域名集合
        List<String> baseUrlList = new LinkedList<>();
        if ((boolean) params[3]) {
            // A mutable copy of the configured domains, so each domain that is tried can be
            // removed and later attempts move on to the next one.
            baseUrlList = new LinkedList<>(Arrays.asList(Constant.BASE_ULRS));
        }


        while (response == null && retryCount < MAX_RETRY_TIME) {
            if (isCancelled()) {
                return null;
            }
            HttpURLConnection urlConn = null;
            try {
                String temp_url = "";
                String base_url = null;
                //判断是否需要进行域名切换
                if ((boolean) params[3]) {
                    //选择需要使用的url域名
                    String path = (String) params[0];
                    Logger.e(TAG, "urlScheme:" + path);
                    // The first attempt prefers the domain saved after the last HTTP 200. It falls
                    // back to the first configured domain when none is saved or the saved one is
                    // empty.
                    if (retryCount == 0) {
                        if (SharedPreferenceUtil.contains(mContext, "cs_gamesdk_base_url")) {
                            base_url = (String) SharedPreferenceUtil.getPreference(mContext, "cs_gamesdk_base_url", "");
                            if (TextUtils.isEmpty(base_url)) {
                                base_url = Constant.BASE_ULRS[0];
                            }
                        } else {
                            base_url = Constant.BASE_ULRS[0];
                        }
                    } else {
                        // Later attempts take the head of the remaining list. Example with
                        // configured domains A, B, C and B saved: attempt 0 uses B, leaving A, C;
                        // attempt 1 uses A; attempt 2 uses C. Attempt 3 finds the list empty,
                        // get(0) throws, and the catch counts it as a failed attempt.
                        base_url = baseUrlList.get(0);
                    }
                    temp_url = base_url + path;
                    // Removal is by value, so a saved domain that is not in the configured list
                    // removes nothing and the first configured domain is still tried next.
                    baseUrlList.remove(base_url);

                } else {
                    temp_url = (String) params[0];
                }

                //配置的 host 不为空且不同于默认域名时，用它替换请求地址中的默认域名
                String baseHost = CommonUtil.getProperties("baseHost");
                if (!TextUtils.isEmpty(baseHost) && !baseHost.equals("https://wvw.gamesdk.example/")
                        && temp_url.contains("https://wvw.gamesdk.example/")) {
                    temp_url = temp_url.replace("https://wvw.gamesdk.example/", baseHost);
                }

                Logger.e(TAG, "第" + retryCount + "次请求\n" + "请求URL：" + temp_url);
                String param;
                // URLs containing encrypt_api get JSON params and all others a form string. This
                // value is only used for POST; the GET branch rebuilds it URL-encoded.
                if (temp_url.contains("encrypt_api")) {
                    param = HttpUtil.JSONParams((HashMap) params[1]);
                } else {
                    param = HttpUtil.prepareParam((HashMap) params[1]);
                }
                //post 请求
                if ("POST".equals(params[2])) {
                    Logger.e(TAG, "POST 请求参数：" + param);
                    URL url = new URL(temp_url);
                    urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setRequestMethod("POST");
                    urlConn.setDoOutput(true);
                }

                //get 请求
                if ("GET".equals(params[2])) {
                    //URLEncoder 参数
                    if (temp_url.contains("encrypt_api")) {
                        param = HttpUtil.JSONParamsAddUrlEncoder((HashMap) params[1], true);
                    } else {
                        param = HttpUtil.prepareParamAddUrlEncoder((HashMap) params[1], true);
                    }
                    Logger.e(TAG, "GET请求参数：" + param);
                    // For GET the params travel only in the query string, and no body is written.
                    URL url = new URL(temp_url + "?" + param);
                    urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setRequestMethod("GET");
                }

                // These settings apply to both methods. urlConn is non-null here because doPost
                // and doGet only ever pass POST or GET.
                urlConn.setConnectTimeout(TIME_OUT);
                urlConn.setReadTimeout(TIME_OUT);
                urlConn.setUseCaches(false);
                urlConn.setInstanceFollowRedirects(true);
                urlConn.setRequestProperty("Charset", "UTF-8");
                // Every request carries the report center's session id in a Session-Id header.
                urlConn.setRequestProperty("Session-Id", ReportCenterManager.getInstance().getSession_id());
                if(temp_url.contains("encrypt_api")){
                    urlConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                }

                HttpUtil.sendLastCookie(TAG, temp_url, urlConn);
                // Headers and cookies have to be set before this call, because HttpURLConnection
                // refuses changes to request properties once it is connected.
                urlConn.connect();

                if ("POST".equals(params[2])) {
                    // 获取URLConnection对象对应的输出流
                    DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                    // The body is written after connect and before the response code is read,
                    // which is how the POST payload gets sent.
                    dos.write(param.getBytes(StandardCharsets.UTF_8));
                    // flush输出流的缓冲
                    dos.flush();
                    dos.close();
                }
                
                HttpUtil.saveLastCookie(TAG, urlConn);

                // Only HTTP 200 counts as success. Any other status leaves response null and the
                // loop tries again, using the next domain when switching is on.
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //在请求成功的情况下，更新保存当前请求成功的域名，用于下次请求优先使用该域名,该逻辑处理在进行域名切换时进行
                    if ((boolean) params[3]) {
                        SharedPreferenceUtil.savePreference(mContext, "cs_gamesdk_base_url", base_url);
                    }
                    byte[] data = readStream(urlConn.getInputStream());
                    response = new String(data, StandardCharsets.UTF_8);
                    Logger.e(TAG, "请求成功，返回数据如下："+response);
                } else {
                    Logger.e(TAG, "请求失败");
                    response = null;
                }
            } catch (ProtocolException e) {
                Logger.e(TAG, "CSGameSDKMasterAsyTask-ProtocolException");
                e.printStackTrace();
                response = null;
            } catch (IOException e) {
                Logger.e(TAG, "CSGameSDKMasterAsyTask-IOException");
                e.printStackTrace();
                response = null;
            } catch (Exception e) {
                response = null;
                Logger.e(TAG, "CSGameSDKMasterAsyTask-Exception" + e.toString());
                e.printStackTrace();
            } finally {
                // Disconnecting in finally releases the connection whether the attempt succeeded
                // or threw.
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
            // Incremented after every attempt, including those that threw, so a request that keeps
            // failing stops after four tries.
            retryCount++;
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Logger.e("tag", "返回 5-1 result:" + s);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // onPostExecute delivers the result only if the task was not cancelled; cancelling takes
        // the onCancelled path instead.
        if (callBack != null && !isCancelled()) {
            Logger.i(TAG, "网络请求:onPostExecute：" + s);
            if (s != null) {
                try {
                    JSONObject resultJson = new JSONObject(s);
                    // optInt gives 0 when code is absent, so only a code equal to
                    // NEW_USER_TOKEN_INVALID_CODE clears jwt_token. A body that is not JSON is
                    // still passed on to onResponse.
                    int flag = resultJson.optInt("code");
                    if (flag == Constant.NEW_USER_TOKEN_INVALID_CODE) {//jwt_token过期
                        //清除jwt_token
                        SharedPreferenceUtil.remove(CSGameSDK.mContext, "jwt_token");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBack.onResponse(s);
            } else {
                // A null body means every attempt failed, and it is reported through onCancel.
                callBack.onCancel();
            }
            callBack = null;
        }

    }


    @Override
    protected void onCancelled() {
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
}
