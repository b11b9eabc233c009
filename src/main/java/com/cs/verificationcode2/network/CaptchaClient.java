/*
 * Performs captcha HTTP POSTs on a shared thread pool and delivers results through
 * MainThreadDispatcher. post checks connectivity, builds the URL from CaptchaApi's current base,
 * and encodes the body as JSON for company 14 or as a form otherwise. It then reads the reply as
 * JSON and hands the data object found by extractData to the caller's parser. Each failure, from
 * no network to an unparsable reply, ends as one onFailure message.
 */
package com.cs.verificationcode2.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cs.verificationcode2.model.BaseResponse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

final class CaptchaClient {
    private static final String TAG = "CaptchaClient";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;
    /**
     * This cached pool has no size bound: each post runs on a pooled or new thread, so concurrent
     * requests are not queued behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private CaptchaClient() {
    }

    /**
     * Turns the extracted data object into the caller's model; an exception thrown here becomes
     * the generic failure.
     */
    interface ResponseParser<T> {
        T parse(JSONObject data) throws Exception;
    }

    static <T> void post(Context context, String path, Object body, ResponseParser<T> parser, ApiCallback<T> callback) {
        EXECUTOR.execute(() -> {
            // Checked on the worker thread before any connection opens; with no active network,
            // nothing is sent.
            if (!isConnected(context)) {
                dispatchFailure(callback, "网络未连接");
                return;
            }
            HttpURLConnection connection = null;
            try {
                // The base URL is read at run time, so an initEnv call made before this point
                // changes the host.
                URL url = new URL(CaptchaApi.getBaseUrl() + path);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Company 14 is sent a JSON body; every other company gets form encoding.
                boolean jsonBody = CaptchaApi.getCOMPANYID() == 14;
                String contentType = jsonBody
                        ? "application/json; charset=UTF-8"
                        : "application/x-www-form-urlencoded; charset=UTF-8";
                connection.setRequestProperty("Content-Type", contentType);
                connection.setRequestProperty("Accept", "application/json");

                byte[] requestBody = buildPayload(body, jsonBody).getBytes(StandardCharsets.UTF_8);
                OutputStream os = connection.getOutputStream();
                os.write(requestBody);
                os.flush();
                os.close();

                int code = connection.getResponseCode();
                // Non-2xx replies are still read, from the error stream, so a server error body
                // can be parsed for its code. If that stream is null, the empty text fails JSON
                // parsing and ends in the generic failure.
                InputStream inputStream = code >= 200 && code < 300
                        ? connection.getInputStream()
                        : connection.getErrorStream();
                String responseText = readStream(inputStream);
                Log.i(TAG, "url: " + url.toString());
                Log.i(TAG, "body: " + body);
                Log.i(TAG, "response: " + responseText);

                JSONObject root = new JSONObject(responseText);
                BaseResponse<T> response = new BaseResponse<>();
                // The status code comes from "code", else from "repCode", else 0 when neither
                // holds an int-convertible value.
                response.setCode(root.optInt("code", root.optInt("repCode")));
                response.setMsg(root.optString("msg"));
                if (response.isOk()) {
                    JSONObject dataObj = extractData(root);
                    // When no data object is found, success is still dispatched, with null data.
                    if (dataObj != null) {
                        response.setData(parser.parse(dataObj));
                    }
                    dispatchSuccess(callback, response.getData());
                } else {
                    dispatchFailure(callback, "网络请求失败: code=" + response.getCode());
                }
            } catch (Exception e) {
                Log.e(TAG, "request failed", e);
                dispatchFailure(callback, "网络请求失败");
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Looks for the payload under data, then repData, then result. Failing those, a root that
     * itself carries token, original_image or originalImage is treated as the payload. For
     * example, {"code":0,"token":"t"} returns the root itself, and {"code":0} returns null.
     */
    private static JSONObject extractData(JSONObject root) {
        JSONObject data = root.optJSONObject("data");
        if (data != null) {
            return data;
        }
        data = root.optJSONObject("repData");
        if (data != null) {
            return data;
        }
        data = root.optJSONObject("result");
        if (data != null) {
            return data;
        }
        if (root.has("token") || root.has("original_image") || root.has("originalImage")) {
            return root;
        }
        return null;
    }

    /**
     * A null body sends an empty payload. JSON mode and form mode both accept a JSONObject or a
     * Map; any other type throws, which post reports as a failure.
     */
    private static String buildPayload(Object body, boolean jsonBody) throws Exception {
        if (body == null) {
            return "";
        }
        if (jsonBody) {
            if (body instanceof JSONObject) {
                return body.toString();
            }
            if (body instanceof Map) {
                return new JSONObject((Map) body).toString();
            }
            throw new IllegalArgumentException("Unsupported request body type: " + body.getClass().getName());
        }
        if (body instanceof Map) {
            return encodeForm((Map<?, ?>) body);
        }
        if (body instanceof JSONObject) {
            return encodeForm((JSONObject) body);
        }
        throw new IllegalArgumentException("Unsupported request body type: " + body.getClass().getName());
    }

    private static String encodeForm(Map<?, ?> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            appendFormParam(body, entry.getKey(), entry.getValue());
        }
        return body.toString();
    }

    private static String encodeForm(JSONObject params) throws Exception {
        StringBuilder body = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            appendFormParam(body, key, params.opt(key));
        }
        return body.toString();
    }

    /**
     * Skips pairs with a null key or value and puts '&' only between pairs. For example, a map
     * {a=1, b="x y"} encodes as a=1&b=x+y, in the map's iteration order.
     */
    private static void appendFormParam(StringBuilder body, Object key, Object value) throws Exception {
        if (key == null || value == null) {
            return;
        }
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(urlEncode(String.valueOf(key)));
        body.append('=');
        body.append(urlEncode(String.valueOf(value)));
    }

    private static String urlEncode(String value) throws Exception {
        return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
    }

    /**
     * Concatenates lines with their line breaks dropped; a null stream gives an empty string.
     */
    private static String readStream(InputStream inputStream) throws Exception {
        if (inputStream == null) {
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Returns false when there is no ConnectivityManager, no active network, or an active network
     * that reports itself unavailable.
     */
    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * A null callback discards the result; otherwise the callback runs through
     * MainThreadDispatcher.runOnMainThread rather than on the worker thread.
     */
    private static <T> void dispatchSuccess(ApiCallback<T> callback, T data) {
        if (callback == null) {
            return;
        }
        MainThreadDispatcher.runOnMainThread(() -> callback.onSuccess(data));
    }

    private static <T> void dispatchFailure(ApiCallback<T> callback, String msg) {
        if (callback == null) {
            return;
        }
        MainThreadDispatcher.runOnMainThread(() -> callback.onFailure(msg));
    }
}
