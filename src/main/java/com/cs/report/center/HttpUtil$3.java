package com.cs.report.center;

import static com.cs.report.center.HttpUtil.TAG;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one POST to url with the encrypted body. Every path reports back once through onSuccess or
 * onFailure, unless the listener is null.
 */
public class HttpUtil$3 implements Runnable {

    public final HttpUtil httpUtil;

    public final String url;
    public final String secretKey;
    public final Map params;
    public final HttpCallbackListener listener;

    public HttpUtil$3(HttpUtil httpUtil, String url, Map map, String secretKey, HttpCallbackListener httpCallbackListener) {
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
        BufferedInputStream bErr = null;
        try {
            conn = (HttpURLConnection) new URL(this.url).openConnection();
            // The single value t feeds both the derived key header and the timestamp header; if
            // they were taken separately, the two would not match.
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
            // A url containing "test" anywhere puts encryption in debug mode.
            String[] body = this.httpUtil.buildSignedBody(url.contains("test"), this.params, this.secretKey);
            // The Sign header is sent only when the url does not contain "getKey" and a signature
            // exists.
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
            // Opening the output stream connects, so every request header must be set above this
            // line; setting one afterwards throws IllegalStateException.
            PrintWriter postWriter = new PrintWriter(conn.getOutputStream());
            postWriter.print(body[0]);
            postWriter.flush();
            postWriter.close();
            if (ReportCenterManager.isLogcat) {
                // Repeat calls to getResponseCode return the cached status and do not send the
                // request again.
                Log.d(TAG, "responseCode=" + conn.getResponseCode() + ", msg:" + conn.getResponseMessage());
            }
            // Only status 200 has its body read. Any other code, other 2xx codes included, goes to
            // onFailure with the status line.
            if (conn.getResponseCode() == 200) {
                inputStream = conn.getInputStream();
                bErr =  new BufferedInputStream(inputStream);
                ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = bErr.read(buffer)) != -1) {
                    outSteam.write(buffer, 0, len);
                }
                inputStream.close();
                bErr.close();
                String response = outSteam.toString();
                try {
                    // A 200 response whose body is not a JSON object is reported as -1.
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
            if (bErr != null) {
                try {
                    bErr.close();
                } catch (IOException e) {
                    Log.w(TAG, "close stream error", e);
                }
            }
        }
    }

}
