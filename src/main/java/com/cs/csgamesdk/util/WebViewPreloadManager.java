/*
 * Keeps two shared WebView instances, a main page and a second-level child, so the SDK's center
 * page can be shown already loaded. preInitWebView builds both views with the same settings.
 * setPreLoadUrl rebuilds them on login, or when they are missing, and loads the main page from
 * CSFloatViewManage.getSdkFloatViewIndex with user, game and device parameters appended. The
 * getters hand out the shared instances, and clearWebView destroys both and sets them to null. All
 * state is static, so every caller sees the same two views, bound to whichever Context last
 * created them.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cs.csgamesdk.http.utils.CSAccessTokenManager;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.ui.CSFloatViewManage;
import com.cs.csgamesdk.widget.WebViewAnimationLoad;
import com.cs.report.center.TrackingUtil;

/**
 *  预加载到中心界面
 */
public class WebViewPreloadManager {
    public static WebViewAnimationLoad webViewPre; //预加载父界面
    public static WebViewAnimationLoad child_webView; //预加载二级子界面
    public static String child_webView_title = ""; //预加载二级子界面title
    private static final String TAG = "preloadManager";

    /**
     * Returns the shared view as it is, which is null before the first preInitWebView and after
     * clearWebView.
     */
    public static WebViewAnimationLoad getWebViewPre(){
        print("getWebViewPre ==");
        return webViewPre;
    }

    public static WebViewAnimationLoad getSecondWebViewPre(){
        print("getSecondWebViewPre ==");
        return child_webView;
    }
    
    /**
     * 初始化webview组件
     */
    public static void preInitWebView(Context mContext){
    	print("preInitWebView isLogin");
    		    	
    	// Both references are overwritten with fresh views bound to mContext; views held before
    	// are not destroyed here, only clearWebView does that.
    	webViewPre = new WebViewAnimationLoad(mContext);
    	child_webView = new WebViewAnimationLoad(mContext);
    	WebViewPreloadManager.addSettings(webViewPre);
    	WebViewPreloadManager.addSettings(child_webView);
    	
    }
    
    /**
     * Every view gets full-size layout params, JavaScript and DOM storage, no zoom and no
     * overscroll effect, and offscreen pre-rastering so it can draw content while not attached to
     * the screen.
     */
    private static void addSettings(WebViewAnimationLoad webView){
    	webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        /** 禁用缩放 */
        webView.getSettings().setSupportZoom(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.getSettings().setOffscreenPreRaster(true);
    }
    
    /**
     * With isLogin true, rebuilds both views and loads the main page with login parameters; with
     * isLogin false, it only creates views that are missing and loads nothing.
     */
    public static void setPreLoadUrl(Context context, boolean isLogin){
    	print("setPreLoadUrl webViewPre is null:"+isLogin);
    	// A new login loads a new page; otherwise the loaded one is kept.
    	if (isLogin || webViewPre == null) preInitWebView(context);

    	if(webViewPre != null){
    		if(isLogin){//登录之后重新拼接地址，重新加载
        		String preLoadUrl = CSFloatViewManage.getSdkFloatViewIndex();
    			if(isLogin){
    				Uri.Builder urlBuilder = Uri.parse(preLoadUrl.trim()).buildUpon();
    				// Uri.Builder encodes each value. The timestamp is whole minutes since the
    				// epoch: 1,700,000,060,000 ms divided by 60,000 gives 28,333,334.
    				urlBuilder.appendQueryParameter("username", CSGameSDK.userName)
					.appendQueryParameter("game_id", CSGameSDK.mGameParams.getGameId())
    				.appendQueryParameter("userid", CSGameSDK.userId)
    				.appendQueryParameter("access_token", CSAccessTokenManager.getToken(CSGameSDK.mContext))
					.appendQueryParameter("timestamp", String.valueOf(System.currentTimeMillis() / (1000 * 60)))
					.appendQueryParameter("sdk_version", "3.0.0")
					.appendQueryParameter("platform", "3")
					.appendQueryParameter("platform_type", "2")
					.appendQueryParameter("game_genre", "1")
					.appendQueryParameter("app_version", DevicesUtil.getVersionName(CSGameSDK.mContext))
					.appendQueryParameter("package_name", DevicesUtil.getPackgeName(CSGameSDK.mContext))
					.appendQueryParameter("androidid", TrackingUtil.getInstance().getAndroidId(CSGameSDK.mContext));
    				String current_referer;
    				// The referer is the game params' referer when non-empty, otherwise the SDK
    				// channel, and the same value is sent as both referer and current_referer.
    				if (CSGameSDK.mGameParams != null) {
						String referer = CSGameSDK.mGameParams.getReferer();
						current_referer = TextUtils.isEmpty(referer) ? CSGameSDK.defaultSDK().getChannel(CSGameSDK.mContext) : CSGameSDK.mGameParams.getReferer();
						urlBuilder.appendQueryParameter("referer", current_referer)
								.appendQueryParameter("current_referer", current_referer);
					} else {
						current_referer = CSGameSDK.defaultSDK().getChannel(CSGameSDK.mContext);
						urlBuilder.appendQueryParameter("referer", current_referer)
								.appendQueryParameter("current_referer", current_referer);
					}

    				preLoadUrl = urlBuilder.toString();
    				
    			}
    			
                // Logged without its query, which holds the user's access token.
                print("setPreLoadUrl isLogin:"+isLogin+ " , preLoadUrl=" + Uri.parse(preLoadUrl).buildUpon().clearQuery());
    			// hideCustomLoading is called as soon as loadUrl returns, not when the page
    			// finishes loading.
    			webViewPre.loadUrl(preLoadUrl);
    			webViewPre.hideCustomLoading();
    		} 
    		
    	}else{
    		print("setPreLoadUrl webViewPre is null:"+isLogin);
    		preInitWebView(context);
    	}
    	
    }
    
    /**
     * After this, any setPreLoadUrl call creates new views whatever isLogin is; a second call here
     * does nothing because each view is checked for null.
     */
    public static  void clearWebView(){
    	if(webViewPre != null){
    		webViewPre.destroy();
    		webViewPre = null;
    	}
    	
    	if(child_webView != null){
    		child_webView.destroy();
    		child_webView = null;
    	}
    }
    
    /**
     * Every message goes both to logcat at error level and to standard output.
     */
    static void print(String s) {
          Log.e(TAG, s);
          System.out.println(TAG + " " +s);
  }
}
