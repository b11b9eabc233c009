/*
 * The header takes its text from the "title" extra and the WebView loads the "url" extra. The
 * header back button finishes at once, while the system back key walks the WebView history first.
 */
package com.cs.master.widget.agreementView;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cs.master.utils.ResourceUtil;

/**
 * Shows one agreement page: extras "title" and "url". Links stay inside; back steps back through
 * the pages, then closes.
 */
public class CSAgreement extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "csgame_new_webview_agreement"));
        ((TextView) findViewById(ResourceUtil.getId(this, "cs_agreement_title"))).setText(getIntent().getStringExtra("title"));
        findViewById(ResourceUtil.getId(this, "cs_agreement_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(ResourceUtil.getId(this, "cs_agreement_webview"));
        // Without a WebViewClient, tapping a link would open an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // For example, after following two links, back returns to page two, then page one, and a
        // third back closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
