/*
 * Runs one HTTP request off the main thread and hands the body to a CSMasterHttpCallBack on the
 * main thread. doPost sends the params as a URL-encoded form body, while doGET appends them to the
 * URL's query. The number of arguments given to execute tells doInBackground which method to use.
 * Up to three attempts are made against the same URL, and only an HTTP 200 ends them early.
 * onPostExecute or onCancelled then fires the callback at most once, clearing jwt_token when the
 * reply's code marks it invalid.
 */
package com.cs.csgamesdk.http.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.Constant;
import com.cs.csgamesdk.util.Logger;
import com.cs.csgamesdk.util.SharedPreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CSMasterAsyTask extends AsyncTask<Object, Void, String> {
    /**
     * This counts total attempts, not extra retries: doInBackground stops after three.
     */
    private static final int MAX_RETRY_TIME = 3;
    private static final String TAG = "task";

    private static final String SERVLET_POST = "POST";
    /**
     * Applied separately to connecting and to reading, 50 s each per attempt.
     */
    private static final int TIME_OUT = 50 * 1000; //超时时间
    private static final int BUFFER_SIZE = 8192; //缓冲大小

    private int retryCount;
    private CSMasterHttpCallBack callBack;
    /**
     * Read only by setCookie to load LOGIN_COOKIE, and set by doPost.
     */
    private Context mContext;

    public static CSMasterAsyTask newInstance() {
        return new CSMasterAsyTask();
    }

    /**
     * Joins pairs as key=value separated by "&", in the map's iteration order, each value
     * URL-encoded (UTF-8). A null value throws here, and doInBackground counts that as a failed
     * attempt.
     */
    private static String prepareParam(Map<String, Object> bizParamMap) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();

        if (bizParamMap.isEmpty()) {
            return "";
        } else {
            for (String key : bizParamMap.keySet()) {
                String value = URLEncoder.encode(bizParamMap.get(key).toString(), "UTF-8");
                // The first pair gets no leading ampersand. For example, a=1 and b="x y" give
                // a=1&b=x+y, because URLEncoder turns a space into a plus sign.
                if (sb.length() < 1) {
                    sb.append(key).append("=").append(value);
                } else {
                    sb.append("&").append(key).append("=").append(value);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes it.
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

    public void doPost(Context mContext, String path, Map<String, Object> paramsMap, CSMasterHttpCallBack callBack) {
        this.callBack = callBack;
        this.mContext = mContext;
        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }
        // Passing exactly two arguments makes doInBackground send a POST with the map form-encoded
        // as the body.
        execute(path, paramsMap);
    }

    public void doGET(String path, Map<String, Object> paramMap, CSMasterHttpCallBack callBack) {
        this.callBack = callBack;
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        if (!paramMap.isEmpty()) {
            // The encoded params are joined with an ampersand when the path already has a query,
            // otherwise with a question mark, so they travel only in the URL.
            path = path + (path.contains("?") ? "&" : "?") + HttpUtil.prepareParamAddUrlEncoder(paramMap, true);
        }
        // The third argument raises the count to three, which doInBackground treats as GET.
        execute(path, paramMap, "GET");
    }


    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        // result stays null after each failure, so the loop runs until a 200 body arrives or three
        // attempts are done, checking for cancellation before each one.
        while (result == null && retryCount < MAX_RETRY_TIME) {
            if (isCancelled()) {
                return null;
            }
            try {
                URL url = new URL((String) params[0]);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                // The cookie is set before connect, because request properties cannot be changed
                // once the connection is made.
                setCookie((String) params[0], urlConn);
                urlConn.setConnectTimeout(TIME_OUT);
                urlConn.setReadTimeout(TIME_OUT);
                // The method is chosen by argument count: two means POST with a form body, more
                // than two means GET, its params already in the URL's query (doGET).
                if (params.length <= 2) {
                    urlConn.setDoOutput(true);
                    urlConn.setUseCaches(false);
                    urlConn.setRequestMethod("POST");
                    urlConn.setInstanceFollowRedirects(true);
                    urlConn.setRequestProperty("Charset", "UTF-8");
                    urlConn.connect();

                    // The form body is built and written only after connect; reading the response
                    // code below completes the exchange.
                    String param = prepareParam((HashMap) params[1]);

                    Logger.e("tag", "请求参数：" + param);

                    // 获取URLConnection对象对应的输出流
                    DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                    // 发送请求参数
                    dos.write(param.getBytes(StandardCharsets.UTF_8));
                    // flush输出流的缓冲
                    dos.flush();
                    dos.close();

                } else {
                    urlConn.setUseCaches(false);
                    urlConn.setRequestMethod("GET");
                    urlConn.setRequestProperty("Charset", "UTF-8");
                    urlConn.connect();
                }

                // Any status other than 200 counts as a failed attempt and leads to another try.
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    byte[] data = readStream(urlConn.getInputStream());

                    result = new String(data, StandardCharsets.UTF_8);
                    Logger.e("tag", "Post请求方式成功，返回数据如下：" + result);
                } else {
                    result = null;

                    Logger.i("tag", "Post方式请求失败");
                }
            } catch (ProtocolException e) {
                Logger.e("tag", "CSMasterAsyTask-ProtocolException");
                result = null;
            } catch (IOException e) {
                Logger.e("tag", "CSMasterAsyTask-IOException");
                result = null;
            } catch (Exception e) {
                result = null;
                Logger.e("tag", "CSMasterAsyTask-Exception" + e.toString());
            }
            // Incremented for every attempt, including those that threw.
            retryCount++;
        }
        return result;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Logger.e("tag", "返回 4-1 result:" + result);
        if(TextUtils.isEmpty(result)){
            Logger.d("csgame", result);
        }

        // Nulling callBack after use means it fires once, and a cancelled task goes through
        // onCancelled instead.
        if (callBack != null && !isCancelled()) {
            if (result != null) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // optInt gives 0 when code is absent, so only NEW_USER_TOKEN_INVALID_CODE
                    // clears jwt_token. A body that is not JSON is still delivered.
                    int flag = resultJson.optInt("code");
                    if (flag == Constant.NEW_USER_TOKEN_INVALID_CODE) {//jwt_token过期
                        //清除jwt_token
                        SharedPreferenceUtil.remove(CSGameSDK.mContext, "jwt_token");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBack.onResponse(result);
            } else {
                // A null result after all attempts is reported through onCancel.
                callBack.onCancel();
            }
            callBack = null;
        }
    }

    @Override
    protected void onCancelled() {
        // Runs in place of onPostExecute once cancel stops the task, and reports onCancel at most
        // once.
        super.onCancelled();
        Logger.e("tag", "onCancelled的callBack不为空");
        if (callBack != null) {
            Logger.e("tag", "网络请求:onCancelled()");
            callBack.onCancel();
            callBack = null;
        }
    }

    /**
     * 添加cookie头值
     */
    private void setCookie(String urlpath, HttpURLConnection urlConnection) {
        // The request URL's path must equal one of these values exactly for LOGIN_COOKIE to be
        // sent.
        String path = Uri.parse(urlpath).getPath();
        if (path.equals("/user/info") || path.equals("/nppa/check")) {
            String cookie = (String) SharedPreferenceUtil.getPreference(mContext, "LOGIN_COOKIE", "");
            urlConnection.setRequestProperty("Cookie", cookie);
        }
    }
}
