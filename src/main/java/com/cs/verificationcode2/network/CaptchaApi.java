/*
 * Resolves which captcha endpoints requests go to from two pieces of static state, a company id
 * and an environment flag, both set through initEnv. The host and the action path are looked up
 * per company and joined by CaptchaClient when a request runs. As a result, createAsync and
 * checkAsyn reach whatever host is current at that moment.
 */
package com.cs.verificationcode2.network;

import android.content.Context;
import android.util.Pair;

import com.cs.verificationcode2.model.BlockPuzzleCaptcha;
import com.cs.verificationcode2.model.CaptchaCheckResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CaptchaApi {
    public static final String BASE_URL = "https://captcha.vendor-a.example/";
    public static final String BASE_URL_TEST = "https://test2-ms.vendor-a.example/";

    /**
     * 0 selects the first host of an API_MAP pair; any other value selects the second.
     */
    private static int CUR_ENV = 0;
    private static int COMPANYID = 14;
    /**
     * Maps a company id to a pair of hosts: the first for env 0, the second otherwise. Only ids
     * 14, 17 and 29 are present, and any other id makes the lookups below throw a
     * NullPointerException.
     */
    public static final Map<Integer, Pair<String, String>> API_MAP;

    static {
        Map<Integer, Pair<String, String>> map = new HashMap<>();
        map.put(14, new Pair<>("https://api-v2.company-a.example", "https://api-v2-test.company-a.example"));
        map.put(17, new Pair<>("https://api.company-b.example", "https://test-api.company-b.example"));
        map.put(29, new Pair<>("https://api-pt.company-c.example", "https://api-test-pt.company-c.example"));
        API_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Maps a company id to a pair of paths, create then check, keyed the same way as API_MAP.
     */
    public static final Map<Integer, Pair<String, String>> API_MAP_ACTION;

    static {
        Map<Integer, Pair<String, String>> map = new HashMap<>();
        map.put(14, new Pair<>("/graphic_captcha/create", "/graphic_captcha/check"));
        map.put(17, new Pair<>("/captcha/createGraphicCaptcha", "/captcha/checkGraphicCaptcha"));
        map.put(29, new Pair<>("/captcha/createGraphicCaptcha", "/captcha/checkGraphicCaptcha"));
        API_MAP_ACTION = Collections.unmodifiableMap(map);
    }

    private CaptchaApi() {
    }

    public static void createAsync(Context context, int captchaType, ApiCallback<BlockPuzzleCaptcha> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("captcha_type", captchaType);
        CaptchaClient.post(context, API_MAP_ACTION.get(COMPANYID).first, body, BlockPuzzleCaptcha::fromJson, callback);
    }

    public static void checkAsyn(Context context, JSONObject body, ApiCallback<CaptchaCheckResult> callback) {
        CaptchaClient.post(context, API_MAP_ACTION.get(COMPANYID).second, body, CaptchaCheckResult::fromJson, callback);
    }

    public static void initEnv(int companyid, int cur_env) {
        CUR_ENV = cur_env;
        COMPANYID = companyid;
    }

    public static int getCurEnv() {
        return CUR_ENV;
    }

    public static int getCOMPANYID() {
        return COMPANYID;
    }

    public static String getBaseUrl() {
        return getCurEnv() == 0 ? API_MAP.get(COMPANYID).first : API_MAP.get(COMPANYID).second;
    }
}
