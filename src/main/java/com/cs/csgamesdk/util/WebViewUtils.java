/*
 * Shared WebView setup plus the link decision for pages that hand off to other apps.
 * configureWebView applies one fixed set of settings. shouldOverrideUrlLoading returns the boolean
 * a WebViewClient override expects, and starts the outside app itself.
 */
package com.cs.csgamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * The platform's web pages: shared WebView settings, and the scheme handling of the pay page (web
 * links load in the view; alipay, weixin, mqqapi and other app links open their app).
 */
public class WebViewUtils {
    private static final String TAG = "WebViewUtils";

    public static void configureWebView(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // A fixed text zoom of 100 percent keeps page text the same size whatever the system font
        // scale.
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    /**
     * False for http(s) links, which the WebView loads itself; true for every other link, which is
     * handed to the app that handles it (WeChat links only when WeChat is installed).
     */
    public static boolean shouldOverrideUrlLoading(Context context, String url, WebView webView) {
        // Empty links also return false, which leaves them to the WebView.
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        if (url.startsWith("weixin://") && !CheckClientUtil.isWxInstall(context)) {
            Toast.makeText(context, "请安装微信客户端", Toast.LENGTH_LONG).show();
            return true;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK;
            // without it, startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, "no app for " + url + ": " + e);
        }
        // The method returns true even when no app could open the link, so the view never tries to
        // load an unknown scheme itself.
        return true;
    }
}
