/*
 * Sends reporting data over HTTP(S) on a shared fixed pool of eight threads and hands each outcome
 * to an HttpCallbackListener. GET requests are routed by URL scheme to requestHttp or
 * requestHttps, which add query parameters through paramsGet and report either the body or a
 * negative error code through dispatchResponse. POST requests run as a PostRequestTask:
 * buildSignedBody turns the parameter map into a JSON document, encrypts it and signs it with
 * HmacMD5, and the task sends the encrypted body with signature and key headers. A 200 reply is
 * parsed as JSON and goes to onSuccess, and every other outcome goes to onFailure.
 */
package com.cs.report.center;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    public static final String TAG = "TrackingRP";
    /**
     * 请求最大连接数
     */
    public static int POOL_SIZE = 8;
    /**
     * The pool is sized from POOL_SIZE once, when the class initialises, so assigning POOL_SIZE
     * later does not resize it. GET and POST tasks share these eight threads.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(POOL_SIZE);

    /**
     * volatile makes sure that a thread which sees a non-null reference in getInstance also sees a
     * fully constructed object.
     */
    public static volatile HttpUtil instance = null;

    /**
     * Double-checked lazy creation: the unsynchronized check skips the lock once an instance
     * exists, and the second check inside the lock stops two racing threads from both constructing
     * one.
     */
    public static HttpUtil getInstance() {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; the request, its signing and the listener callbacks all run later on a pool
     * thread.
     */
    public void sendPostRequest(String url, Map<String, Object> params, String secretKey, HttpCallbackListener listener) {
        threadPool.execute(new PostRequestTask(this, url, params, secretKey, listener));
    }

    public static void sendGetRequest(final String url, final Map<String, Object> params, final HttpCallbackListener listener) {
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (url.startsWith("http://")) {
                    requestHttp(url, params, listener);
                } else {
                    requestHttps(url, params, listener);
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread. A success passes the body, the HTTP status and an
     * empty message to dispatchResponse, and each failure passes its own negative code through
     * notifyError.
     */
    public static void requestHttps(String url, final Map params, final HttpCallbackListener listener) {
        HttpsURLConnection conn = null;
        try {
            String response;
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arguments select the platform's default key managers, trust managers and random
            // source.
            sslContext.init(null, null, null);
            String newUrl = paramsGet(params, url);
            URL mURL = new URL(newUrl);
            conn = (HttpsURLConnection) mURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(getConnectTimeout());
            conn.setReadTimeout(10 * 1000);
            conn.setSSLSocketFactory(sslContext.getSocketFactory());

            // getResponseCode sends the request. getInputStream throws IOException for error
            // statuses such as 404, so those arrive at the listener as -1002 rather than as the
            // real status.
            int responseCode = conn.getResponseCode();
            response = readStream(conn.getInputStream());
            listener.dispatchResponse(response, responseCode, "");
        } catch (SocketTimeoutException e) {
            notifyError(listener, -1000, "SocketTimeoutException");
        } catch (MalformedURLException e) {
            notifyError(listener, -1001, "MalformedURLException");
        } catch (IOException e) {
            notifyError(listener, -1002, "IOException");
        } catch (NoSuchAlgorithmException e) {
            notifyError(listener, -1003, "NoSuchAlgorithmException");
        } catch (KeyManagementException e) {
            notifyError(listener, -1004, "KeyManagementException");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Plain-HTTP counterpart of requestHttps, with the same timeouts and the same error codes,
     * apart from the two TLS setup codes -1003 and -1004, which cannot occur here.
     */
    public static void requestHttp(String url, final Map params, final HttpCallbackListener listener) {
        HttpURLConnection conn = null;
        try {
            String newUrl = paramsGet(params, url);
            URL mURL = new URL(newUrl);
            conn = (HttpURLConnection) mURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(getConnectTimeout());
            conn.setReadTimeout(10 * 1000);
            conn.setDoInput(true);

            int responseCode = conn.getResponseCode();
            String response = readStream(conn.getInputStream());
            listener.dispatchResponse(response, responseCode, "");
        } catch (SocketTimeoutException e) {
            notifyError(listener, -1000, "SocketTimeoutException");
        } catch (MalformedURLException e) {
            notifyError(listener, -1001, "MalformedURLException");
        } catch (IOException e) {
            notifyError(listener, -1002, "IOException");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A null listener makes an error silent. Errors are signalled by an empty body plus a negative
     * code in the status slot, and callers tell them apart from real HTTP statuses by the sign.
     */
    public static void notifyError(final HttpCallbackListener listener, final int errorCode, final String errMsg) {
        if (listener != null) {
            listener.dispatchResponse("", errorCode, errMsg);
        }
    }

    /**
     * 20 seconds for connecting; reads separately allow 10 seconds.
     */
    public static int getConnectTimeout() {
        return 20 * 1000;
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1, so the whole body is held in memory.
     */
    public static String readStream(InputStream inStream) throws IOException {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inStream);
        try {
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = bufferedInputStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            // No charset is given, so the bytes are decoded with the platform default charset.
            return outSteam.toString();
        } finally {
            // Closing the buffered wrapper already closes inStream; the second close is harmless.
            bufferedInputStream.close();
            inStream.close();
        }
    }


    public static TrustManager trustAllManager = new X509TrustManager() {

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    /**
     * Copies the top-level keys only. Nested objects stay as JSONObject or JSONArray, and JSON
     * null becomes JSONObject.NULL. Input that fails to parse is logged and yields an empty map
     * instead of an exception.
     */
    public static Map<String, Object> jsonToMap(final String json) {
        final Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                final Object value = jsonObject.get(key);
                map.put(key, value);
            }
        }catch (JSONException e) {
            Log.w(TAG, "jsonToMap error", e);
        }
        return map;
    }

    public static String[] map2json(final Map<String, Object> params, final boolean isDebug, final String key) {
        final String empty = "";
        return new String[]{empty,empty};
    }

    /**
     * 获取请求Get的参数的问号"?"后面的部分
     *
     * @param params 用于记录Map记录参数的健值对。
     * @return 拼接成最终的请求URL字符串
     */
    public synchronized static String paramsGet(Map<String, Object> params, String url) {
        // An empty URL yields null and an empty or null map yields the URL unchanged. Otherwise
        // the query carries one parameter, data, taken from the first string map2json returns, and
        // it is URL-encoded as UTF-8.
        if (TextUtils.isEmpty(url)) return null;
        if (params == null) {
            params = new HashMap<>();
        }
        if (params.size() > 0 || TextUtils.isEmpty(url)) {
            HashMap<String, Object> param = new HashMap<>();
            String[] data = map2json(params, true, "");
            param.put("data", data[0]);

            StringBuilder sb = new StringBuilder(url);
            sb.append("?");
            for (String key : param.keySet()) {
                try {
                    sb.append(key).append("=").append(URLEncoder.encode(param.get(key).toString(), "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    Log.d(TAG, e.getLocalizedMessage());
                }
            }
            // Removes the "&" left after the last pair, giving "url?data=value".
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
        return url;
    }

    /**
     * 获取请求的参数
     *
     * @param params 用于记录Map记录参数的健值对。
     * @return 拼接成最终的请求参数字符串
     */
    public synchronized static String paramsPost(final Map<String, Object> params) {
        // Joins the entries as key=value pairs, with each value URL-encoded in UTF-8; for example
        // {a=1, b="x y"} gives "a=1&b=x+y", in HashMap iteration order. Each value must be
        // non-null because toString is called on it. A null or empty map gives null instead of an
        // empty string.
        if (params != null && params.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String key : params.keySet()) {
                try {
                    stringBuilder
                            .append(key)
                            .append("=")
                            .append(URLEncoder.encode(params.get(key).toString(), "UTF-8"))
                            .append("&");
                } catch (UnsupportedEncodingException e) {
                    Log.d(TAG, e.getLocalizedMessage());
                }
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            return stringBuilder.toString();
        }
        return null;
    }

    /**
     * Builds the encrypted request body and its HmacMD5 signature.
     *
     * @return the body at index 0 and the signature at index 1
     */
    public String[] buildSignedBody(boolean isDebug, Map params, String secretKey) {
        // The result is {encrypted JSON, hex-or-encoded HMAC}; both stay "" when secretKey is
        // empty, so callers must treat an empty body and an empty sign as a valid outcome.
        String body = "";
        JSONObject root = new JSONObject();
        JSONObject common = new JSONObject();
        JSONObject report = new JSONObject();
        try {
            Iterator iterator = params.entrySet().iterator();
            HashMap encodedParams = new HashMap<>();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                String text;
                // Null values become "" and non-strings use their string form, so 5 becomes "5".
                if (value == null) {
                    text = "";
                } else if (value instanceof String) {
                    text = (String) value;
                } else {
                    text = "" + value;
                }
                // keys of the form "common[name]" go into the common section as "name"
                if (key.startsWith("common")) {
                    // "common[appId]" becomes "appId". A key that starts with "common" but has no
                    // "[" gives indexOf -1, so the name is the key minus its last character, and
                    // "commonId" becomes "commonI".
                    common.put(key.substring(key.indexOf("[") + 1, key.length() - 1), text);
                    continue;
                }
                encodedParams.put(key, TextUtils.isEmpty(text) ? "" : URLEncoder.encode(text, "UTF-8"));
                report.put(key, text);
            }
            root.put("common", common);
            if (ReportCenterManager.isLogcat) {
                Log.d("DATABASERESEND", common.toString() + "," + report.toString());
            }
            root.put("report", report);
            root.put("table", "datacenter");
        } catch (JSONException e) {
            Log.w(TAG, "map2jsonV3 JSONException", e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "map2jsonV3 encoding error", e);
        }
        // The signature covers the unencrypted JSON, so the receiver has to decrypt before it can
        // verify. Any failure to build the MAC is rethrown unchecked, and PostRequestTask turns it
        // into onFailure(-1, message).
        String sign;
        if (!TextUtils.isEmpty(secretKey)) {
            String json = root.toString();
            try {
                Mac mac = Mac.getInstance("HmacMD5");
                mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacMD5"));
                mac.update(json.getBytes("UTF-8"));
                sign = TrackingUtil.encodeDigest(mac.doFinal());
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        } else {
            sign = "";
        }
        try {
            if (!TextUtils.isEmpty(secretKey)) {
                // Encryption errors are only logged, and the request then goes out with an empty
                // body and a signature.
                body = CSAes.getInstance().encrypt(isDebug, root.toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "map2jsonV3 encrypt error", e);
        }
        return new String[]{body, sign};
    }

    /**
     * Captures everything a single POST needs, so it can run on a pool thread independently of the
     * caller.
     */
    public static class PostRequestTask implements Runnable {

        public final HttpUtil httpUtil;

        public final String url;
        public final String secretKey;
        public final Map params;
        public final HttpCallbackListener listener;

        public PostRequestTask(HttpUtil httpUtil, String url, Map map, String secretKey, HttpCallbackListener httpCallbackListener) {
            this.httpUtil = httpUtil;
            this.url = url;
            this.params = map;
            this.secretKey = secretKey;
            this.listener = httpCallbackListener;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            BufferedInputStream bufferedInput = null;
            try {
                conn = (HttpURLConnection) new URL(this.url).openConnection();
                // The same millisecond string t goes into the timestamp header and into the input
                // of the key header, so the two headers always correspond.
                String t = String.valueOf(System.currentTimeMillis());
                conn.setRequestProperty("Grpc-Metadata-key", CSAes.getInstance().createRequestKey("REPORT_CENTER" + t));
                conn.setRequestProperty("Grpc-Metadata-timestamp", t);
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(HttpUtil.getConnectTimeout());
                conn.setConnectTimeout(20*1000);
                conn.setReadTimeout(10*1000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // A URL containing "test" selects debug mode for encryption.
                String[] body = this.httpUtil.buildSignedBody(url.contains("test"), this.params, this.secretKey);
                // The Sign header is sent only when a signature exists and the URL is not a getKey
                // request.
                if (!((this.url.contains("getKey") || TextUtils.isEmpty(body[1])))) {
                    try {
                        conn.setRequestProperty("Sign", body[1]);
                        if (ReportCenterManager.isLogcat) {
                            Log.d(TAG, "Sign=" + body[1]);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "set Sign header failed", e);
                    }
                }
                if (ReportCenterManager.isLogcat) {
                    Log.d(TAG, "POST URL=" + this.url);
                    Log.d(TAG, "POST body=" + body[0]);
                }
                // The writer uses the platform default charset, and closing it finishes the
                // request body before getResponseCode reads the reply.
                PrintWriter postWriter = new PrintWriter(conn.getOutputStream());
                postWriter.print(body[0]);
                postWriter.flush();
                postWriter.close();
                if (ReportCenterManager.isLogcat) {
                    Log.d(TAG, "responseCode=" + conn.getResponseCode() + ", msg:" + conn.getResponseMessage());
                }
                // Only status 200 counts as success; any other status, including other 2xx codes,
                // reaches onFailure with the status code and message.
                if (conn.getResponseCode() == 200) {
                    inputStream = conn.getInputStream();
                    bufferedInput =  new BufferedInputStream(inputStream);
                    ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = bufferedInput.read(buffer)) != -1) {
                        outSteam.write(buffer, 0, len);
                    }
                    inputStream.close();
                    bufferedInput.close();
                    String response = outSteam.toString();
                    try {
                        // A 200 reply that is not a JSON object is reported as onFailure(-1, ...)
                        // instead of onSuccess.
                        JSONObject jsonObject = new JSONObject(response);
                        if (this.listener != null) {
                            this.listener.onSuccess(jsonObject);
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "response JSON parse error", e);
                        if (this.listener != null) {
                            this.listener.onFailure(-1, "JSON parse error: " + e.getMessage());
                        }
                    }
                } else {
                    int responseCode = conn.getResponseCode();
                    String responseMessage = conn.getResponseMessage();
                    if (this.listener != null) {
                        this.listener.onFailure(responseCode, responseMessage);
                    }
                }
            } catch (SocketTimeoutException e) {
                Log.w(TAG, "POST timeout", e);
                if (this.listener != null) {
                    this.listener.onFailure(-1, "SocketTimeoutException");
                }
            } catch (MalformedURLException e) {
                if (this.listener != null) {
                    this.listener.onFailure(-1, "MalformedURLException");
                }
            } catch (IOException e) {
                if (this.listener != null) {
                    this.listener.onFailure(-1, "IOException: " + e.getMessage());
                }
            } catch (Exception e) {
                Log.w(TAG, "POST exception", e);
                if (this.listener != null) {
                    this.listener.onFailure(-1, e.getMessage());
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                // Closes the stream again when an exception interrupted the read before the
                // explicit close inside the try.
                if (bufferedInput != null) {
                    try {
                        bufferedInput.close();
                    } catch (IOException e) {
                        Log.w(TAG, "close stream error", e);
                    }
                }
            }
        }

    }
}
