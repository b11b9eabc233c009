/*
 * Reads token and result from the data object of a check reply. Its fields have no setters, so
 * fromJson is the only way to fill them.
 */
package com.cs.verificationcode2.model;

import org.json.JSONObject;

/**
 * Payload of the check call.
 */
public class CaptchaCheckResult {
    private String token;
    private boolean result;

    public static CaptchaCheckResult fromJson(JSONObject data) {
        CaptchaCheckResult checkResult = new CaptchaCheckResult();
        // Missing keys fall back to the optString and optBoolean defaults: "" for token and false
        // for result.
        checkResult.token = data.optString("token");
        checkResult.result = data.optBoolean("result");
        return checkResult;
    }

    public String getToken() {
        return token;
    }

    public boolean isResult() {
        return result;
    }
}
