/*
 * Builds a full-screen dialog whose WebView loads the gateway login page for this game's id. The
 * page gets a JavaScript bridge bound to this dialog, and a close button cancels the dialog.
 */
package com.cs.master.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cs.master.http.CSMasterHttp;
import com.cs.master.utils.CSMasterJSUtils;
import com.cs.master.utils.ConfigUtil;
import com.cs.master.utils.ResourceUtil;

/**
 * The switch-login page of the relay gateway in a full-screen dialog. The page talks to the SDK
 * through CSMasterJSUtils ("JSImpl"), which closes the dialog once a switch login succeeds.
 */
public class CSMasterLoginDialog extends Dialog {

    public CSMasterLoginDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(ResourceUtil.getLayoutId(context, "cs_layout"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The gid is URL-encoded, and time carries the current milliseconds, so every opening
        // requests a distinct URL, such as .../assets/login.html?gid=12&time=<millis>.
        String url = CSMasterHttp.TRANSFER_DOMAIN_NAME + "/assets/login.html?gid="
                + Uri.encode(ConfigUtil.getAppgameAppId(context)) + "&time=" + System.currentTimeMillis();
        WebView webView = (WebView) findViewById(ResourceUtil.getId(context, "webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // The cast requires the dialog to be built with an Activity context; any other context
        // throws ClassCastException here.
        webView.addJavascriptInterface(new CSMasterJSUtils((Activity) context, this, webView, url), "JSImpl");
        findViewById(ResourceUtil.getId(context, "cs_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // The page loads only after the bridge is registered, so the page's script can find JSImpl
        // from its first run.
        webView.loadUrl(url);
    }
}
