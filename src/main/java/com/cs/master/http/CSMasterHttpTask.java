/*
 * Runs one HTTP GET or POST off the main thread and hands the response text to a
 * CSMasterHttpCallBack. start stores the method flag, context, headers and callback, then
 * executes. doInBackground calls requestOnce up to four times, letting CSAsyncTaskUtil.replaceUrl
 * choose the URL for each attempt, and stops at the first HTTP 200. requestOnce adds GET query
 * parameters or hands POST setup and body to writePost, records Set-Cookie headers into a
 * CookieManager that every instance shares, and reads the body with readStream. Those cookies, and
 * a CSRFAUTH header, are sent back only on role-report POSTs.
 */
package com.cs.master.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.utils.CSAsyncTaskUtil;
import com.cs.master.utils.CSPermissionUtil;
import com.cs.master.utils.LogUtil;
import com.cs.master.utils.MD5;
import com.cs.master.utils.SharedPreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CSMasterHttpTask extends AsyncTask<Object, Void, String> {
    private String TAG = getClass().getSimpleName();

    private CSMasterHttpCallBack callback;
    private boolean isGet;
    private Context context;
    private Map<String,String> requestHeaders;

    static final String COOKIES_HEADER = "Set-Cookie";
    /**
     * Static, so cookies saved by any request are visible to all later instances; only writePost
     * reads them back, and only for the role-report path.
     */
    static final CookieManager msCookieManager = new CookieManager();
    /**
     * Caps attempts per execution at four: retryIndex runs 0 to 3, so retryIndex % MAX_RETRY
     * passed to requestOnce always equals retryIndex.
     */
    private static final int MAX_RETRY = 4;

    /**
     * Result of one requestOnce call: body is non-null only when code is 200, which lets the retry
     * loop tell success from an HTTP error status.
     */
    private static final class Attempt {
        final String body;
        final int code;

        Attempt(String body, int code) {
            this.body = body;
            this.code = code;
        }
    }

    /**
     * Call once per instance, since an AsyncTask can execute only once; a null context falls back
     * to CSMasterBaseSDK.application, which writePost needs for preferences and the JSON switch.
     */
    void start(Context context,boolean isGet,String url, Object params,Map<String,String> requestHeaders,CSMasterHttpCallBack callback){
        this.isGet = isGet;
        this.callback = callback;
        this.context = context != null ? context : CSMasterBaseSDK.application;
        this.requestHeaders = requestHeaders;
        LogUtil.i(TAG,"---isGet :"+isGet+", url:"+url);
        execute(url,params);
    }

    /**
     * Applied to both connect and read on every attempt, so a single attempt can wait up to 30 s
     * in each phase.
     */
    private static final int TIME_OUT_MS = 30000;//链接超时

    @Override
    protected String doInBackground(Object... params) {
        String urlString = (String) params[0];
        Object p = params[1];

        String responseData = null;
        int code = 0;

        // 逐步变化 通信域名 进行尝试
        int retryIndex = 0;

        // 直到取得有效返回，或设置的最大值
        while (responseData == null && code != HttpURLConnection.HTTP_OK && retryIndex < MAX_RETRY) {
            // Trace: attempt 0 gets a 500, so the null body and code 500 keep the loop going with
            // retryIndex 1, while a 200 ends it at once. After the fourth failure the null body is
            // returned. Cancellation is only noticed here, between attempts.
            if (isCancelled()) {
                LogUtil.i(TAG,"-------isCancelled 取消发送");
                return null;
            }

            try {
                // Exceptions below reset the body but keep the code from the previous attempt, so
                // only a 200 or the attempt cap ends the loop.
                Attempt attempt = requestOnce(urlString, p, retryIndex % MAX_RETRY, retryIndex == 0);
                responseData = attempt.body;
                code = attempt.code;
            } catch (ProtocolException e) {
                responseData = null;
                Log.e(TAG, "CSMasterHttpTask-ProtocolException");
            } catch (IOException ioException) {
                responseData = null;
                Log.e(TAG, "CSMasterHttpTask-IOException:" + ioException);
                // Only I/O failures such as timeouts or refused connections call updateHost before
                // the next attempt; ProtocolException and other exceptions just retry.
                CSAsyncTaskUtil.updateHost();
            } catch (Exception exception) {
                responseData = null;
                Log.e(TAG, "CSMasterHttpTask-Exception" + exception);
            } finally {
                retryIndex++;
            }
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(String s) {
        // A null result, meaning every attempt failed, reaches the caller as onCancel rather than
        // as an error.
        if (callback != null && !isCancelled()) {
            LogUtil.i("网络请求 Execute："+s);
            if (s != null) {
                callback.onResponse(s);
            }else{
                callback.onCancel();
            }
            // Cleared so the callback fires at most once per task, even if onCancelled also runs.
            callback = null;
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask runs this instead of onPostExecute once the task is cancelled, including when
        // doInBackground returned early on isCancelled.
        if (callback != null) {
            Log.e(TAG, "网络请求:onCancelled()");
            callback.onCancel();
            callback = null;
        }
    }

    /** 单次请求 */
    private Attempt requestOnce(String urlString, Object p, int retryIndex, boolean firstAttempt) throws Exception {
        // 依次替换域名
        urlString = CSAsyncTaskUtil.replaceUrl(urlString, retryIndex, firstAttempt);
        // A GET carries a map's parameters in the query, "k1=v1&k2=v2" as prepareParam writes them.
        if (isGet && p instanceof HashMap && !((HashMap) p).isEmpty()) {
            urlString += (urlString.contains("?") ? "&" : "?") + CSHttpUtil.prepareParam((HashMap) p);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        connection.setConnectTimeout(TIME_OUT_MS);
        connection.setReadTimeout(TIME_OUT_MS);

        if (isGet) {
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.connect();
        } else {
            writePost(connection, urlString, p);
        }

        // 保存响应中的 Cookie
        List<String> cookiesList = connection.getHeaderFields().get(COOKIES_HEADER);
        // getHeaderFields makes the connection send the request and read the response, so
        // writePost must already have written the POST body; only the first cookie each header
        // parses to is kept.
        if (cookiesList != null) {
            for (String cookieStr : cookiesList) {
                msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookieStr).get(0));
            }
        }

        int code = connection.getResponseCode();
        // A non-200 status returns a null body, which makes doInBackground try again with the next
        // attempt index.
        if (code != HttpURLConnection.HTTP_OK) {
            LogUtil.e("请求失败:" + code);
            return new Attempt(null, code);
        }

        InputStream in = connection.getInputStream();
        byte[] bys = CSMasterHttpTask.readStream(in);
        // Decoded as UTF-8 whatever charset the response declares.
        String responseData = new String(bys, "UTF-8");
        LogUtil.i("请求结果：" + responseData);
        return new Attempt(responseData, code);
    }

    /**
     * Every request property is set before connect(), because HttpURLConnection rejects new
     * properties after connecting; the body is then written in full before requestOnce reads the
     * response.
     */
    private void writePost(HttpURLConnection connection, String urlString, Object p) throws Exception{

        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Charset", "UTF-8");

        // The role-report path on whichever V3 host replaceUrl picked.
        if (urlString.endsWith(CSMasterHttp.NEW_URL_Report_Role.substring(CSMasterHttp.V3_BASE_URL.length()))) {
            // Every cookie saved from earlier responses goes back in one Cookie header, joined
            // with ";".
            List<HttpCookie> cookies = msCookieManager.getCookieStore().getCookies();
            if (cookies.size() > 0) {
                connection.setRequestProperty("Cookie", TextUtils.join(";", msCookieManager.getCookieStore().getCookies()));
            }
            try {
                // The token mixes the stored cs9_jwt_token with the current time and a random
                // number, so it differs per request; if building it fails, the header is skipped
                // and the POST still goes out.
                String jwt_token = SharedPreferenceUtil.getPreference(context, "cs9_jwt_token", "").toString();
                String token = MD5.getMD5(jwt_token + System.currentTimeMillis() + Math.random() * 100);
                connection.setRequestProperty("CSRFAUTH", token);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // 请求头
        if(requestHeaders != null) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                // Caller headers are applied after the role-report ones, so a caller entry with
                // the same name replaces them.
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        LogUtil.i("请求参数：" + p);
        // 判断是否需要json格式提交
        boolean v3_using_json = false;
        // JSON is chosen when cs_outapk_type is 3 and the URL starts with one of NEW_BASE_ULRS, or
        // when "v3_api_need_json" appears anywhere in p's string form, as a key or a value.
        int cs_outapk_type = CSPermissionUtil.getCs_outapk_type(this.context, 1);//是否走json格式提交专用通道标志
        if (cs_outapk_type == 3) {
            for (String str : CSMasterHttp.NEW_BASE_ULRS) {
                if (urlString.startsWith(str)) {
                    v3_using_json = true;
                    break;
                }
            }
        }
        // A null p throws here, and a p that is neither a HashMap nor a String throws
        // ClassCastException below; doInBackground catches both and counts the attempt as failed.
        if (p.toString().contains("v3_api_need_json")) {
            v3_using_json = true;
        }
        String params;
        if (v3_using_json) {
            connection.setRequestProperty("Content-Type", "application/json");
            LogUtil.i("请求Content-Type：application/json");
            if (p instanceof HashMap) {
                params = CSHttpUtil.JSONParams((HashMap) p);
            } else {
                params = (String)p;
            }
        } else {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            LogUtil.i("请求Content-Type：application/x-www-form-urlencoded");
            if (p instanceof HashMap) {
                params = CSHttpUtil.prepareParam((HashMap) p);
            } else {
                params = (String) p;
            }
        }
        LogUtil.i("请求参数：" + params);
        LogUtil.i("请求域名路径：" + urlString);
        connection.connect();

        // Closing the stream after the write completes the body before requestOnce reads headers
        // and status.
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());

        out.write(params.getBytes("UTF-8"));
        out.flush();
        out.close();
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1, then closes it; the whole body is
     * held in memory.
     */
    private static byte[] readStream(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        in.close();
        bos.close();
        return bos.toByteArray();
    }
}
