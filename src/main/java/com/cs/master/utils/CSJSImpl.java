/*
 * Bridge object exposed to a WebView's JavaScript; the page reads the order text given at
 * construction and can ask to close the hosting Activity.
 */
package com.cs.master.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * "JSImpl" of the official web-pay page: hands the page the order (JSON with userName, amount,
 * zoneId, _server_name, extra_info) and lets it close the page.
 */
public class CSJSImpl {
    private final Activity activity;
    private final WebView webView;
    private final String param;

    public CSJSImpl(Activity activity, WebView webView, String param) {
        this.activity = activity;
        this.webView = webView;
        this.param = param;
    }

    @JavascriptInterface
    public String getParam() {
        // A null param yields "{}" rather than null, so the page always receives an object
        // literal.
        return param == null ? "{}" : param;
    }

    @JavascriptInterface
    public void closeWindow() {
        // JavaScript interface calls arrive on a WebView background thread, so the WebView and the
        // Activity are touched only on the UI thread.
        activity.runOnUiThread(() -> {
            webView.stopLoading();
            activity.finish();
        });
    }
}
