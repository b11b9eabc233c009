/*
 * Turns a parameter map into a request body, either as JSON text or as an ampersand-joined form
 * string.
 */
package com.cs.master.http;

import java.util.Map;

import org.json.JSONObject;

/**
 * Request bodies from a parameter map.
 */
public class CSHttpUtil {

    /**
     * The map as a JSON object text; numbers and booleans keep their type.
     */
    public static String JSONParams(Map<String, Object> params) {
        return new JSONObject(params).toString();
    }

    /**
     * "k1=v1&k2=v2". Values go as they are (callers encode what needs it); null is sent empty.
     */
    public static String prepareParam(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // Entries come out in the map's iteration order, so a HashMap gives no fixed order. For
        // example, {a=1, b=null} may become "a=1&b=" or "b=&a=1".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }
}
