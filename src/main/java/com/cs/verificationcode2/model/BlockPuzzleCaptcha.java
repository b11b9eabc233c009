/*
 * Holds one captcha challenge parsed from a server JSON object. fromJson accepts both snake_case
 * and camelCase spellings for the image and key fields, and takes the point only when it is
 * present and non-null. It fills the word list from either a JSON array or an object keyed by
 * index.
 */
package com.cs.verificationcode2.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockPuzzleCaptcha {
    private String originalImage;
    private String jigsawImage;
    private CaptchaPoint point;
    private String token;
    private boolean result;
    private boolean opAdmin;
    private String secretKey;
    private ArrayList<String> word_list = new ArrayList<>();

    public static BlockPuzzleCaptcha fromJson(JSONObject data) {
        BlockPuzzleCaptcha captcha = new BlockPuzzleCaptcha();
        captcha.setOriginalImage(optString(data, "original_image", "originalImage"));
        captcha.setJigsawImage(optString(data, "jigsaw_image", "jigsawImage"));
        // token, result and opAdmin are each read under a single key; missing booleans default to
        // false.
        captcha.setToken(data.optString("token"));
        captcha.setResult(data.optBoolean("result"));
        captcha.setOpAdmin(data.optBoolean("opAdmin"));
        captcha.setSecretKey(optString(data, "secret_key", "secretKey"));
        if (data.has("point") && !data.isNull("point")) {
            captcha.setPoint(CaptchaPoint.fromJson(data.optJSONObject("point")));
        }
        parseWordList(captcha, data, "word_list", "wordList");
        return captcha;
    }

    /**
     * Prefers the snake_case key and falls back to the camelCase one only when the first yields an
     * empty string. For example, {"originalImage":"x"} gives "x", and with neither key present the
     * result is empty.
     */
    private static String optString(JSONObject data, String snakeKey, String camelKey) {
        String value = data.optString(snakeKey);
        return value.isEmpty() ? data.optString(camelKey) : value;
    }

    private static JSONArray optJSONArray(JSONObject data, String snakeKey, String camelKey) {
        JSONArray value = data.optJSONArray(snakeKey);
        return value == null ? data.optJSONArray(camelKey) : value;
    }

    /**
     * Picks the snake_case key if it exists at all, even with a null or non-list value. A
     * camelCase list beside it is then ignored.
     */
    private static void parseWordList(BlockPuzzleCaptcha captcha, JSONObject data, String snakeKey, String camelKey) {
        String key = data.has(snakeKey) ? snakeKey : (data.has(camelKey) ? camelKey : null);
        if (key == null) {
            return;
        }
        JSONArray array = data.optJSONArray(key);
        // Array form: each element is appended in order as a string.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                captcha.getWord_list().add(array.optString(i));
            }
            return;
        }
        JSONObject object = data.optJSONObject(key);
        // Object form: reads keys "0" up to length-1 and skips empty items. For example,
        // {"0":"a","2":"c"} has length 2, so it reads "0" and "1" and yields only ["a"].
        if (object != null) {
            for (int i = 0; i < object.length(); i++) {
                String item = object.optString(String.valueOf(i));
                if (item != null && !item.isEmpty()) {
                    captcha.getWord_list().add(item);
                }
            }
        }
    }

    public String getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(String originalImage) {
        this.originalImage = originalImage;
    }

    public String getJigsawImage() {
        return jigsawImage;
    }

    public void setJigsawImage(String jigsawImage) {
        this.jigsawImage = jigsawImage;
    }

    public CaptchaPoint getPoint() {
        return point;
    }

    public void setPoint(CaptchaPoint point) {
        this.point = point;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean isOpAdmin() {
        return opAdmin;
    }

    public void setOpAdmin(boolean opAdmin) {
        this.opAdmin = opAdmin;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Recreates an empty list if null was set, so parseWordList and other callers can add to the
     * result.
     */
    public ArrayList<String> getWord_list() {
        if (word_list == null) {
            word_list = new ArrayList<>();
        }
        return word_list;
    }

    public void setWord_list(ArrayList<String> word_list) {
        this.word_list = word_list;
    }
}
