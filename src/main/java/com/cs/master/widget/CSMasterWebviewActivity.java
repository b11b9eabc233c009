package com.cs.master.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cs.master.utils.CSJSImpl;
import com.cs.master.utils.LogUtil;
import com.cs.master.utils.ResourceUtil;
import com.cs.master.utils.decrypt.MD5Util;

public class CSMasterWebviewActivity extends Activity{
	private WebView contentWebView;
	private String url;
	private CSJSImpl jsImpl;
	private TextView cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(!getIntent().getStringExtra("channel").equals("huawein")){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE); // hide navigation bar
		}
		url = getIntent().getStringExtra("url");
		initView();
		jsImpl = new CSJSImpl(this, contentWebView, getIntent().getStringExtra("param"));
		contentWebView.addJavascriptInterface(jsImpl, "JSImpl");
		contentWebView.loadUrl(url);
		contentWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				LogUtil.e("libMaster", "url1:" + url);
				if(url.contains("redirect_url")){

				}else{
					if(url.contains("last_server.php")){
						finish();
						return true;
					}
				}
				if(checkUrl(url)){
					return true;
				}

				if (!url.startsWith("http") && !url.startsWith("https")) {
					return true;
				}
				if (ownHost(url)) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.e("libMaster", "url:" + url);
				if(url.contains("redirect_url")){

				}else{
					if(url.contains("last_server.php")){
						finish();
						return true;
					}
				}

				if(checkUrl(url)){
					return true;
				}

				if (!url.startsWith("http") && !url.startsWith("https")) {
					return true;
				}
				if (ownHost(url)) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onLoadResource(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
			}

		});
	}

	private void initView(){
		setContentView(ResourceUtil.getLayoutId(this,"cs_layout"));
		contentWebView = (WebView) findViewById(ResourceUtil.getId(this, "webview"));
		cancel =(TextView) findViewById(ResourceUtil.getId(this, "cs_close"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		if(url.contains("cp=oppo")){
		}
		if(url.contains("cp=vivo")){
		}
		if(url.contains("cp=yyb")){
		}
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setAllowFileAccess(true);
		contentWebView.setBackgroundColor(Color.parseColor("#00000000"));
		contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	}

	private boolean checkUrl(String url){
		try {
			String regex = MD5Util.MD5Encode(head(url, 6));
			if(regex.equals("fa42b816950b79e3c969c637657845ad")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					cancel.setVisibility(View.INVISIBLE);
					finish();
				}catch (Exception e){
					return false;
				}
				return true;
			}

			regex = MD5Util.MD5Encode(head(url, 17));
			if(regex.equals("060544864aff531116bb8f741ff8d841")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

				String j = head(url, 26);
				String f = MD5Util.MD5Encode(j);
				if(f.equals("b0860547a5a024619d1fc4ae8e13e678")){
					finish();
				}
				return true;
			}

			regex = MD5Util.MD5Encode(head(url, 21));
			if(regex.equals("549dec4fce04478737faba2df78d1571")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		}catch (Exception e){
			finish();
			return false;
		}
		return false;
	}

	/**
	 * Whether the address is on the opened page's host: only those load here, with the page's bridge;
	 * other sites open in the browser.
	 */
	private boolean ownHost(String address) {
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(address).getHost());
	}

	/**
	 * The first n characters; a shorter URL whole (it then matches no fingerprint).
	 */
	private static String head(String url, int n) {
		return url.length() < n ? url : url.substring(0, n);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && contentWebView.canGoBack()) {
			try {
				String url = contentWebView.getUrl();
				LogUtil.e("libMaster", "goback:" + url);
				String regex = MD5Util.MD5Encode(head(url, 44));
				if (regex.equals("1cd41381ae73d5116b2c8f19c7416889")) {
					finish();
				} else {
					regex = MD5Util.MD5Encode(head(url, 50));
					if (regex.equals("9a101f362a1214768702c673763b35e2")) {
						finish();
					} else {
						regex = MD5Util.MD5Encode(head(url, 51));
						if (regex.equals("df2230d62235dcc4bb37fae9b4f6a931")) {
							finish();
						}else{
							contentWebView.goBack();
						}
					}
				}
				return true;
			}catch (Exception e){
				finish();
				return true;
			}
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		contentWebView.removeAllViews();
		contentWebView.destroy();
		contentWebView = null;
	}
}
