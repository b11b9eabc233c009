/*
 * Static helpers that assemble captcha JSON with org.json objects rather than hand-built strings.
 * Points become JSON text through CaptchaPoint.toJson. The check request and the success result
 * both carry the token, captcha_type and one field whose name the caller chooses, holding the
 * encrypted value.
 */
package com.cs.verificationcode2.utils;

import com.cs.verificationcode2.model.CaptchaPoint;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 构造工具类
 * 统一处理验证码 JSON 报文拼装，避免手写字符串拼接
 */
public final class JsonHelper {

    /**
     * The private constructor leaves the class usable only through its static methods.
     */
    private JsonHelper() {
    }

    /**
     * 创建空 JSON
     */
    public static JSONObject emptyObject() {
        return new JSONObject();
    }

    /**
     * 将点转成 JSON 字符串
     */
    public static String toPointJson(double x, double y) throws JSONException {
        CaptchaPoint point = new CaptchaPoint();
        point.setX(x);
        point.setY(y);
        return point.toJson().toString();
    }

    /**
     * 将点列表转成 JSON 字符串
     */
    public static String toPointListJson(List<CaptchaPoint> points) throws JSONException {
        JSONArray array = new JSONArray();
        // An empty list yields "[]", and a null list throws NullPointerException here.
        for (CaptchaPoint point : points) {
            array.put(point.toJson());
        }
        return array.toString();
    }

    /**
     * 构造发送给后端的校验 JSON
     */
    public static JSONObject buildCheckPayload(int captcha_type, String token, String fieldName, String encryptedValue) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token);
        // captcha_type goes in as a number here, but buildResultJson stores it as a string.
        json.put("captcha_type", captcha_type);
        // If fieldName is "token" or "captcha_type", put overwrites the value written above.
        json.put(fieldName, encryptedValue);

        return json;
    }

    /**
     * 创建校验结果 JSON
     */
    public static String buildResultJson(String token, String fieldName, String encryptedValue, String captchaType) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put(fieldName, encryptedValue);
        // Written last, so a fieldName of "captcha_type" would be replaced by this string.
        json.put("captcha_type", captchaType);
        return json.toString();
    }

}
