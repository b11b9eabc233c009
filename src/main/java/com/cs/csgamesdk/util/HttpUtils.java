/*
 * Builds request bodies from string maps for HTTP calls.
 */
package com.cs.csgamesdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    /**
     * The map as a query string, k=v&k=v, each value URL-encoded in the given charset (null as "").
     */
    public static String getRequestData(Map<String, String> params, String encode) {
        // Keys are appended raw and only values are encoded, in map iteration order; {"a":"x y"}
        // in UTF-8 gives a=x+y. An unknown charset stops at that entry and returns the text built
        // so far, ending in its key and '='.
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, encode));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
