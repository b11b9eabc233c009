/*
 * Sends one POST or GET with a JSON body, retries up to four times and reports the response text
 * to a CSMasterHttpCallBack. doPost and doGET store the Api-Name header value and the callback,
 * then execute. doGET moves the parameters into the query string and passes a third argument,
 * which doInBackground uses only to choose GET. Each attempt installs a fresh accept-all
 * CookieManager as the process default and lets CSAsyncTaskUtil.replaceUrl choose the URL. On HTTP
 * 200, that manager's cookies are copied into preferences when the original URL is a login-verify
 * one.
 */
package com.cs.master.http;

import android.os.AsyncTask;
import android.util.Log;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.utils.AppPreference;
import com.cs.master.utils.CSAsyncTaskUtil;
import com.cs.master.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSMasterLoginAsyTask extends AsyncTask<Object, Void, String> {

    private static final int TIME_OUT = 15 * 1000;
    private static final String TAG = "task";
    private static final String SERVLET_POST = "POST";
    private static final int BUFFER_SIZE = 8 * 1024; // 8 KB
    /**
     * Shared by the loop and its finally block; it starts at 0, so the first attempt passes true
     * as replaceUrl's first-attempt flag.
     */
    private int retryCount;//重试次数
    private static final int MAX_RETRY_TIME =4;
    private CSMasterHttpCallBack callBack;
    private String requestHeaderType;

    public static CSMasterLoginAsyTask newInstance() {
        return new CSMasterLoginAsyTask();
    }

    /**
     * 发起post请求
     */
    public void doPost(String url,
                       Map<String, Object> params,
                       String requestHeaderType,
                       CSMasterHttpCallBack callBack) {
        this.requestHeaderType = requestHeaderType;
        this.callBack = callBack;
        // A null map becomes empty, so the POST body is "" instead of a NullPointerException in
        // prepareParam.
        if (params == null) {
            params = new HashMap<>();
        }
        execute(url, params);
    }

    /**
     * 发起get请求
     */
    public void doGET(String url,
                      Map<String, Object> params,
                      String requestHeaderType,
                      CSMasterHttpCallBack callBack) {
        this.requestHeaderType = requestHeaderType;
        this.callBack = callBack;
        if (params == null) {
            params = new HashMap<>();
        }
        // The parameters go in the query, "k1=v1&k2=v2" as CSHttpUtil.prepareParam writes them.
        if (!params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + CSHttpUtil.prepareParam(params);
        }
        // The extra "GET" argument makes params.length 3, and that length is all doInBackground
        // checks; its value is never read.
        execute(url, params, "GET");
    }

    @Override
    protected String doInBackground(Object... params) {
        String responseData = null;
        int code = 0;
        // 直到取得有效返回，或设置的最大值
        while (responseData == null && code != HttpURLConnection.HTTP_OK && retryCount < MAX_RETRY_TIME) {
            if (isCancelled()) {
                return null;
            }
            try {
                // A new accept-all manager replaces the process-wide default handler on every
                // attempt, so the connection opened below stores its response cookies here and
                // none from earlier attempts remain.
                CookieManager manager = new CookieManager();
                manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
                CookieHandler.setDefault(manager);
                String urlString = (String) params[0];
                // retryCount % MAX_RETRY_TIME equals retryCount here because the loop stops at
                // four; the cookie check later uses params[0], not this per-attempt URL.
                urlString = CSAsyncTaskUtil.replaceUrl(urlString, retryCount % MAX_RETRY_TIME, retryCount == 0);
                HttpURLConnection connection = (HttpURLConnection) new URL(urlString)
                        .openConnection();
                setCookie(connection);
                connection.setConnectTimeout(TIME_OUT);
                connection.setReadTimeout(TIME_OUT);
                // Two arguments, as doPost passes, select POST.
                if(params.length<=2 ){
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod(SERVLET_POST);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Api-Name",requestHeaderType);//API名称
                    // The request always goes out as POST here; only the Api-Method header says
                    // GET, for the qq_group API. A null requestHeaderType throws
                    // NullPointerException, which is caught below as a failed attempt.
                    if(requestHeaderType.equals("/api/qq_group.php")){
                        connection.setRequestProperty("Api-Method","GET");
                    }else {
                        connection.setRequestProperty("Api-Method","POST");
                    }

                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.connect();

                    // The body is the JSON from prepareParam: {a=1} becomes {"a":1}, and an empty
                    // map sends an empty body.
                    String rawParams = prepareParam((Map<String, Object>) params[1]);
                    LogUtil.i("请求域名："+ urlString);
                    LogUtil.i("请求参数：" + rawParams);

                    DataOutputStream out = new DataOutputStream(
                            connection.getOutputStream());
                    out.write(rawParams.getBytes("UTF-8"));
                    out.flush();
                    out.close();
                }else{
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.connect();
                }
                code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // params[0] is the URL as the caller gave it, so whether cookies are kept does
                    // not depend on which host replaceUrl chose.
                    responseUpdateCookieHttpURL(manager.getCookieStore(), (String) params[0]);
                    InputStream in = connection.getInputStream();
                    byte[] bys = readStream(in);
                    responseData = new String(bys, "UTF-8");
                } else {
                    LogUtil.e("请求失败:" + code);
                }
            } catch (ProtocolException e) {
                responseData = null;
                Log.e("libMaster", "CSMasterAsyTask-ProtocolException");
            } catch (IOException ioException) {
                Log.e("libMaster", "CSMasterAsyTask-IOException:" + ioException.toString());
                // Only I/O failures call updateHost before the next attempt.
                CSAsyncTaskUtil.updateHost();
            } catch (Exception exception) {
                responseData = null;
                Log.e("libMaster", "CSMasterAsyTask-Exception" + exception.toString());
            } finally {
                retryCount++;
            }
        }
        return responseData;
    }
    private void setCookie(HttpURLConnection connect) {
    }
    @Override
    protected void onPostExecute(String data) {
        retryCount = 0;
        super.onPostExecute(data);
        // A null result, meaning every attempt failed, is reported as onCancel; callBack is then
        // cleared so it fires at most once.
        if (callBack != null && !isCancelled()) {
            LogUtil.i("网络请求 Execute："+data);
            if (data != null) {
                callBack.onResponse(data);
            }else{
                callBack.onCancel();
            }
            callBack = null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask runs this instead of onPostExecute after a cancel; the null check keeps the
        // callback from firing twice.
        if (callBack != null) {
            Log.e("libMaster", "网络请求:onCancelled()");
            callBack.onCancel();
            callBack = null;
        }
    }

    /**
     * Builds a JSON object string, not form fields; an empty map gives "" rather than "{}", and a
     * value that JSONObject.put rejects is logged and left out.
     */
    private static String prepareParam(Map<String, Object> paramsMap) {
        JSONObject jsonObject = new JSONObject();
        if (paramsMap.isEmpty()) {
            return "";
        }
        for (String key : paramsMap.keySet()) {
            Object val = paramsMap.get(key);

            try {
                jsonObject.put(key, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1, closing the input before returning
     * the bytes.
     */
    private static byte[] readStream(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        byte[] data = bos.toByteArray();
        in.close();
        bos.close();
        return data;
    }

    /**
     * Acts only for URLs starting with URL_LOGIN_VERIFY or V3_URL_LOGIN_VERIFY. Cookies a=1 and
     * b=2 are saved as "a=1;b=2;" under login_verify, and an empty store saves "", replacing the
     * previous value.
     */
    private void responseUpdateCookieHttpURL(CookieStore cookieStore, String urlString) {
        List<HttpCookie> cookies = cookieStore.getCookies();


        StringBuffer loginCookie = null;
    if (urlString.startsWith(CSMasterHttp.URL_LOGIN_VERIFY) || urlString.startsWith(CSMasterHttp.V3_URL_LOGIN_VERIFY)) {
            loginCookie = new StringBuffer();
            for (HttpCookie cookie : cookies) {
                loginCookie.append(cookie.getName() + "=" + cookie.getValue() + ";");
            }
        }

        if (loginCookie != null) {
            AppPreference.instance().putString("login_verify", loginCookie.toString());
        }
    }
}
