/*
 * A mutable pixel coordinate that converts to and from a two-key JSON object; fromJson and toJson
 * round-trip the same x and y.
 */
package com.cs.verificationcode2.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point in captcha image pixels, as {"x":..,"y":..}.
 */
public class CaptchaPoint {
    private double x;
    private double y;

    /**
     * Null for a null object; a missing coordinate reads as 0.
     */
    public static CaptchaPoint fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CaptchaPoint point = new CaptchaPoint();
        // For example, {"x":12.5} gives x 12.5 and y 0. A value that is not a number also falls
        // back to 0.
        point.setX(json.optDouble("x", 0));
        point.setY(json.optDouble("y", 0));
        return point;
    }

    public JSONObject toJson() throws JSONException {
        // JSONObject.put rejects NaN or infinite coordinates with a JSONException.
        return new JSONObject().put("x", x).put("y", y);
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
