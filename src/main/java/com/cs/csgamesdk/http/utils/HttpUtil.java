/*
 * Builds request bodies from parameter maps as form pairs or JSON, optionally URL-encoded, and
 * carries one cookie string between requests. The cookie is read from and written to the
 * preferences of CSGameSDK.mContext, so init must have set that context first. saveLastCookie must
 * run on an answer before sendLastCookie can send anything.
 */
package com.cs.csgamesdk.http.utils;

import android.text.TextUtils;

import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.Constant;
import com.cs.csgamesdk.util.Logger;
import com.cs.csgamesdk.util.SharedPreferenceUtil;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Request parameter text (form or JSON, plain or URL-encoded) and the login cookie kept between
 * requests.
 */
public class HttpUtil {

    /**
     * k=v&k=v in the map's order, the values as they are (callers encode the risky ones).
     */
    public static String prepareParam(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are appended raw, and a null value prints as "null". For example, {a=1, b=x}
            // gives "a=1&b=x", in the map's iteration order.
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /**
     * k=URL-encoded v&... (plain values when encode is false).
     */
    public static String prepareParamAddUrlEncoder(Map<String, Object> params, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // String.valueOf turns null into "null" before encoding. URLEncoder form-encodes, so
            // "a b&c" becomes "a+b%26c".
            sb.append(e.getKey()).append('=').append(encode ? encode(String.valueOf(e.getValue())) : e.getValue());
        }
        return sb.toString();
    }

    /**
     * The map as JSON object text.
     */
    public static String JSONParams(Map<String, Object> params) {
        // The map's values become JSON members; the key order follows JSONObject, not the caller's
        // map.
        return new JSONObject(params).toString();
    }

    /**
     * The map's JSON text, URL-encoded when encode is true; "" for an empty map.
     */
    public static String JSONParamsAddUrlEncoder(Map<String, Object> params, boolean encode) {
        // Null or empty maps give "" rather than "{}".
        if (params == null || params.isEmpty()) {
            return "";
        }
        String json = JSONParams(params);
        return encode ? encode(json) : json;
    }

    /**
     * Sends the login cookie kept from an earlier answer.
     */
    public static void sendLastCookie(String tag, String url, HttpURLConnection conn) {
        String cookie = (String) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, Constant.LOGIN_COOKIE, "");
        // Nothing is sent until some earlier answer has stored a cookie.
        if (!TextUtils.isEmpty(cookie)) {
            Logger.d(tag, "cookie for " + url);
            conn.setRequestProperty("Cookie", cookie);
        }
    }

    /**
     * Keeps the answer's cookies (their name=value parts) for the next requests.
     */
    public static void saveLastCookie(String tag, HttpURLConnection conn) {
        List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
        // An answer without Set-Cookie leaves the stored cookie untouched.
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String cookie : cookies) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            // Only the part before the first ';' is kept, e.g. "sid=abc; Path=/; HttpOnly" becomes
            // "sid=abc". Several headers are joined with "; " into one Cookie value.
            sb.append(cookie.split(";", 2)[0]);
        }
        Logger.d(tag, "saved cookie");
        // Overwrites the whole stored value, so a cookie from an earlier answer that this answer
        // does not repeat is dropped.
        SharedPreferenceUtil.savePreference(CSGameSDK.mContext, Constant.LOGIN_COOKIE, sb.toString());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this unencoded fallback is
            // not reached in practice.
            return value;
        }
    }
}
