/*
 * Hosts the landscape floating-window screen. It places two shared, preloaded WebViews side by
 * side: a main page built from the SDK float-view index URL plus user and device query parameters,
 * and a secondary panel whose content the main page drives through the JavaScript bridge.
 * Main-page event 40 loads a URL and title into the secondary panel, and secondary-page event 45
 * is relayed back into the main page. initView must run before setListener, because the listeners
 * use views that initView looks up, and initView finishes the activity if either WebView is
 * unavailable. onDestroy detaches both WebViews and restores the floating menu.
 */
package com.cs.csgamesdk.widget.floatview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.csgamesdk.http.utils.AppUtil;
import com.cs.csgamesdk.http.utils.CSAccessTokenManager;
import com.cs.csgamesdk.js.CSFloatWebviewJSImpl;
import com.cs.csgamesdk.js.CSJSImpl;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.ui.CSFloatViewManage;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.DevicesUtil;
import com.cs.csgamesdk.util.ResourceUtil;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.util.WebViewPreloadManager;
import com.cs.csgamesdk.util.WebViewUtils;
import com.cs.csgamesdk.widget.FloatMenuManager;
import com.cs.csgamesdk.widget.WebViewAnimationLoad;
import com.cs.report.center.TrackingUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CSFloatViewLandscapeActivity extends Activity {
    /**
     * Static, so the same WebView instances outlive this activity; they are taken from
     * WebViewPreloadManager in useGlobalWebView and only removed from the layout in onDestroy,
     * never nulled.
     */
    public static WebViewAnimationLoad contentWebView_second;
    public static WebViewAnimationLoad contentWebView;
    private static String TAG = CSFloatViewLandscapeActivity.class.getSimpleName();
    /**
     * Set to the current instance in onCreate and reset to null in onDestroy, so it is non-null
     * only while an instance exists.
     */
    public static Activity mContext;
    private CSJSImpl jsImpl;
    private RelativeLayout root_ll;
    private LinearLayout ll_sub_webview;
    private LinearLayout ll_top_back;
    private LinearLayout main_container;
    private LinearLayout second_container;
    private RelativeLayout relativeLayout_titlebar_back;
    private RelativeLayout relativeLayout_full_screen;
    /**
     * initialUrl holds the last URL received through event 40; currentPageUrl and currentPageTitle
     * are updated by the secondary WebView's clients as pages load.
     */
    private String initialUrl = "", currentPageUrl = "", currentPageTitle = "";
    /**
     * Toggled by the full-screen button; true means the secondary panel fills the whole display.
     */
    private boolean isScale = false;
    /**
     * True for every new instance; the first event 40 clears the secondary WebView's history and
     * sets it false, so pages from earlier sessions cannot be reached with the back button.
     */
    private boolean oneTimeOpen = true;
    private LinearLayout ll_close_view;
    private ImageView iv_close_view;
    private TextView cs_top_title_name;
    /**
     * Caches the game id only when it falls back to the manifest metadata in getFloatViewGameId.
     */
    private String gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //--------------      1      设置横竖屏         ------------------------
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // The orientation is requested before super.onCreate on every SDK level except 26,
            // where the manifest or default orientation applies.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        // Published before initView so that code which reads mContext, such as the preference read
        // in initView, sees this activity.
        mContext = this;
        //--------------      3      添加当前的activity      ------------------------
        CSActivityManager.getInstance().addActivity(this);
        //--------------      4      隐藏浮标      ------------------------
        FloatMenuManager.getInstance().hideFloatMenu();
        //--------------      5      初始化视图      ------------------------
        initView();
        // initView may already have called finish() and returned early, but the views used here
        // are looked up before that early return, so they are non-null when the layout provides
        // them.
        setListener();
    }

    private CSFloatWebviewJSImpl csFloatWebviewJS;
    private CSFloatWebviewJSImpl csFloatWebviewJS_second;

    /**
     * Bridge callback for the secondary WebView. Only event 45 is acted on: its JSON is passed to
     * the main WebView's bridge (as both arguments of natiCallJS), which lets the side panel
     * message the main page.
     */
    private CSFloatWebviewJSImpl.CSFloatWebviewJSCallback jsCallback_second = new CSFloatWebviewJSImpl.CSFloatWebviewJSCallback() {
        @Override
        public void onReceivedJsMsg(final int event_id, final JSONObject receive_json) {
            Log.e(TAG, "jsCallback_second onMessageReceived event_id: " + event_id + " , data: " + receive_json.toString());

            // The work is posted to the UI thread because WebView and view calls must be made
            // there, whatever thread delivered the message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (event_id == 45) {
                            csFloatWebviewJS.natiCallJS(receive_json, receive_json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Bridge callback for the main WebView. Event 40 opens a page in the secondary panel; event 45
     * is only logged; other ids are ignored. Any JSON or view exception is caught and printed, so
     * a malformed message is dropped without crashing the activity.
     */
    private CSFloatWebviewJSImpl.CSFloatWebviewJSCallback jsCallback = new CSFloatWebviewJSImpl.CSFloatWebviewJSCallback() {
        @Override
        public void onReceivedJsMsg(final int event_id, final JSONObject receive_json) {
            Log.e(TAG, "jsCallback onMessageReceived event_id: " + event_id + " , data: " + receive_json.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (event_id) {
                            case 40:
                                // A missing or JSON-null "data" key makes the event do nothing;
                                // optString returns "" for a missing url, and scale and
                                // hideToolbar default to 0.
                                if (receive_json.has("data") && !receive_json.isNull("data")) {
                                    JSONObject data = receive_json.getJSONObject("data");
                                    final String url_string = data.optString("url");
                                    initialUrl = url_string;
                                    String title = data.optString("title");
                                    int scale = data.optInt("scale", 0);
                                    int hideToolbar = data.optInt("hideToolbar", 0);
                                    // Clearing history before the first load means that after
                                    // loading, canGoBack is false until the user navigates inside
                                    // the panel.
                                    if (oneTimeOpen) {
                                        contentWebView_second.clearHistory();
                                        oneTimeOpen = false;
                                    }
                                    relativeLayout_titlebar_back.setVisibility(View.VISIBLE);
                                    Map<String, String> extraHeaders = new HashMap<>();
                                    // The Referer header value comes from the SDK properties key
                                    // cs_pay_referer, the same header used for the main page load.
                                    extraHeaders.put("Referer", CommonUtil.getProperties("cs_pay_referer"));
                                    contentWebView_second.loadUrl(url_string, extraHeaders);
                                    setSecondWebViewTitle(title);
                                    WebViewPreloadManager.child_webView_title = title;
                                    Log.e(TAG, "scale===" + scale);
                                    // With the default scale of 0, or 1 or 2, the full-screen
                                    // toggle is shown; any other value such as 3 hides it, leaving
                                    // the panel at its current size.
                                    if (scale == 0 || scale == 1 || scale == 2) {
                                        relativeLayout_full_screen.setVisibility(View.VISIBLE);
                                    } else {
                                        relativeLayout_full_screen.setVisibility(View.GONE);
                                    }
                                    // Only hides the top bar; nothing in this class shows it
                                    // again, so it stays hidden for the rest of this instance.
                                    if (hideToolbar == 1) {
                                        ll_top_back.setVisibility(View.GONE);
                                    }
                                }

                                break;
                            case 45:
                                Log.e(TAG, "jsCallback onMessageReceived event_id: " + event_id + " , data: " + receive_json.toString());
                                break;
                            default:
                                break;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    };

    /**
     * Builds the layout, attaches the shared WebViews, installs JS bridges, settings and clients,
     * and applies the initial split layout. Steps that follow useGlobalWebView rely on both
     * WebViews being non-null, which the early finish guarantees.
     */
    private void initView() {
        setContentView(ResourceUtil.getLayoutId(this, "cs_v3_activity_float_webview_landscape"));
        //控制宽高的布局
        root_ll = this.findViewById(ResourceUtil.getId(this, "root_ll"));
        iv_close_view = this.findViewById(ResourceUtil.getId(this, "iv_close_view"));
        ll_sub_webview = this.findViewById(ResourceUtil.getId(this, "ll_sub_webview"));
        ll_top_back = this.findViewById(ResourceUtil.getId(this, "ll_top_back"));
        relativeLayout_titlebar_back = this.findViewById(ResourceUtil.getId(this, "relativeLayout_titlebar_back"));
        cs_top_title_name = this.findViewById(ResourceUtil.getId(this, "cs_top_title_name"));
        relativeLayout_full_screen = this.findViewById(ResourceUtil.getId(this, "relativeLayout_full_screen"));
        // Must run before the null check below, because it is what fills contentWebView and
        // contentWebView_second.
        useGlobalWebView();
        if (contentWebView == null || contentWebView_second == null) {
            Log.e(TAG, "initView: webView preload failed, finish activity");
            finish();
            return;
        }
        setSecondWebViewTitle(WebViewPreloadManager.child_webView_title);
        ll_close_view = this.findViewById(ResourceUtil.getId(this, "ll_close_view"));
        ll_top_back.setBackgroundResource(android.R.color.white);
        // On a fresh instance oneTimeOpen is still true here, so the back bar starts hidden until
        // the page history allows going back.
        if (!oneTimeOpen) {
            relativeLayout_titlebar_back.setVisibility(View.VISIBLE);
        } else {
            relativeLayout_titlebar_back.setVisibility(View.GONE);
        }
        relativeLayout_full_screen.setVisibility(View.GONE);
        // Applies the split layout (secondary panel at 80% of the screen width) after a 100 ms
        // delay, with isScale starting false to match.
        toFullScreen(false);
        ll_close_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭浮标界面
                finish();
            }
        });
        //这里启动默认是硬件加速
        boolean cs_hardware_accelerated = (Boolean) SharedPreferenceUtil.getPreference(mContext, "cs_hardware_accelerated", true);
        Log.e(TAG, "setHardwareAccelerated cs_hardware_accelerated ==" + cs_hardware_accelerated);
        // The preference defaults to true, so the main WebView uses a hardware layer unless
        // cs_hardware_accelerated was stored as false; the secondary WebView keeps its own default
        // layer type.
        if (cs_hardware_accelerated) {
            contentWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null); // 启用硬件加速
        } else {
            contentWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 禁用硬件加速
        }
        //设置js调用
        csFloatWebviewJS = new CSFloatWebviewJSImpl(this, contentWebView, jsCallback);
        // Both WebViews expose their bridge under the same JavaScript name, but each has its own
        // instance and callback, so messages from the two pages are handled separately.
        contentWebView.addJavascriptInterface(csFloatWebviewJS, "CSFloatWebviewJSImpl");

        csFloatWebviewJS_second = new CSFloatWebviewJSImpl(this, contentWebView_second, jsCallback_second);
        contentWebView_second.addJavascriptInterface(csFloatWebviewJS_second, "CSFloatWebviewJSImpl");

        // Done for both WebViews; each call also re-applies the full-screen system UI flag to the
        // window.
        webviewJsConfigure(contentWebView);
        webviewJsConfigure(contentWebView_second);
        webviewNetWorkOverload(contentWebView);
        webviewNetWorkOverload(contentWebView_second);


        // Replaces the chrome client that updateWebViewInContainer gave the secondary WebView, so
        // only this client handles its titles and progress; the main WebView keeps the client set
        // in updateWebViewInContainer.
        contentWebView_second.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                currentPageTitle = title;
                Log.e(TAG, "cswebview onReceivedTitle currentPageTitle: " + currentPageTitle);
                setSecondWebViewTitle(title);
                WebViewPreloadManager.child_webView_title = title;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.e(TAG, "cswebview onProgressChanged currentPageTitle progress: " + newProgress + " , canGoBack: " + view.canGoBack());
                // This client is installed only on the secondary WebView. While a page loads it
                // mirrors the title and URL, shows the back bar only when history allows going
                // back, and shows the loading overlay until progress reaches 100.
                if (view == contentWebView_second) {
                    currentPageTitle = view.getTitle() == null ? "" : view.getTitle();
                    currentPageUrl = view.getUrl();
                    if (view.canGoBack()) {
                        relativeLayout_titlebar_back.setVisibility(View.VISIBLE);
                    } else {
                        relativeLayout_titlebar_back.setVisibility(View.GONE);
                    }
                    if (newProgress >= 100) {
                        contentWebView_second.hideCustomLoading();
                    } else {
                        contentWebView_second.showCustomLoading();
                    }
                } else {
                    if (newProgress >= 100) {
                        contentWebView.hideCustomLoading();
                    } else {
                        contentWebView.showCustomLoading();
                    }
                }
            }

        });

    }

    /**
     * Titles longer than 9 characters are cut to their first 9 characters plus "...". For example,
     * a 12-character title becomes 9 characters followed by "...", for 12 characters in all. Null
     * or empty becomes "". The method returns silently if the title view is missing.
     */
    private void setSecondWebViewTitle(String title) {
        if (cs_top_title_name == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        // Both branches set the same line limit, so only the text differs between short and long
        // titles.
        if (title.length() > 9) {
            title = title.substring(0, 9) + "...";
            cs_top_title_name.setMaxLines(12);
        } else {
            cs_top_title_name.setMaxLines(12);
        }
        cs_top_title_name.setText(title);

    }

    /**
     * Takes the preloaded WebViews from WebViewPreloadManager, creating the main one if none
     * exists, then loads the float-view index into the main WebView and places each WebView in its
     * container. The secondary WebView is reused as is, so it keeps whatever page it last showed.
     */
    private void useGlobalWebView() {
        main_container = findViewById(ResourceUtil.getId(this, "main_view"));
        second_container = findViewById(ResourceUtil.getId(this, "second_view"));
        if (main_container == null || second_container == null) {
            Log.e(TAG, "Container views are not initialized.");
            return;
        }

        // 用contentWebView
        // The WebViews preloaded after login are kept (the second keeps its page); new ones only when none is there.
        if (WebViewPreloadManager.getWebViewPre() == null) WebViewPreloadManager.preInitWebView(this);
        // Can still be null if preInitWebView could not create one; initView then finishes the
        // activity.
        contentWebView = WebViewPreloadManager.getWebViewPre();

        WebViewPreloadManager.setPreLoadUrl(this, false);
        if (contentWebView != null) {

            String referer = "";
            if (CSGameSDK.mGameParams != null) {
                referer = CSGameSDK.mGameParams.getReferer();
            }
            if (TextUtils.isEmpty(referer)) {
                CSGameSDK.defaultSDK().getChannel(this);
            }

            // url.trim() is called without a null check, so getSdkFloatViewIndex must return a
            // non-null string here.
            String url = CSFloatViewManage.getSdkFloatViewIndex();

            Uri uri = Uri.parse(url.trim());
            Uri.Builder uriBuilder = uri.buildUpon();
            // The timestamp is in whole minutes since the epoch: for example, 1,200,000 ms divided
            // by 60000 gives "20", so the value changes only once a minute.
            uriBuilder.appendQueryParameter("username", CSGameSDK.userName)
                    .appendQueryParameter("game_id", getFloatViewGameId())
                    .appendQueryParameter("userid", CSGameSDK.userId)
                    .appendQueryParameter("access_token", CSAccessTokenManager.getToken(this))
                    .appendQueryParameter("timestamp", String.valueOf(System.currentTimeMillis() / 60000))
                    .appendQueryParameter("sdk_version", "3.0.0")
                    .appendQueryParameter("platform", "3")
                    .appendQueryParameter("platform_type", "2")
                    .appendQueryParameter("game_genre", "1")
                    .appendQueryParameter("app_version", DevicesUtil.getVersionName(CSGameSDK.mContext))
                    .appendQueryParameter("package_name", DevicesUtil.getPackgeName(this))
                    .appendQueryParameter("androidid", TrackingUtil.getInstance().getAndroidId(this));

            // The referer falls back to the SDK channel when the game params are missing or carry
            // an empty referer; the same value is sent as both referer and current_referer.
            if (CSGameSDK.mGameParams != null) {
                String creferer = TextUtils.isEmpty(CSGameSDK.mGameParams.getReferer()) ? CSGameSDK.defaultSDK().getChannel(CSGameSDK.mContext) : CSGameSDK.mGameParams.getReferer();
                uriBuilder.appendQueryParameter("referer", creferer);
                uriBuilder.appendQueryParameter("current_referer", creferer);
            } else {
                uriBuilder.appendQueryParameter("referer", CSGameSDK.defaultSDK().getChannel(CSGameSDK.mContext));
                uriBuilder.appendQueryParameter("current_referer", CSGameSDK.defaultSDK().getChannel(CSGameSDK.mContext));
            }
            url = uriBuilder.toString();
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", CommonUtil.getProperties("cs_pay_referer"));
            contentWebView.loadUrl(url, extraHeaders);

            updateWebViewInContainer(contentWebView, main_container);
        } else {
            Log.e(TAG, "useGlobalWebView: contentWebView is not initialized");
        }

        //用全局的 contentWebView_second
        contentWebView_second = WebViewPreloadManager.getSecondWebViewPre();
        if (contentWebView_second != null) {
            updateWebViewInContainer(contentWebView_second, second_container);
        } else {
            Log.e(TAG, "useGlobalWebView: contentWebView_second is not initialized");
        }

    }

    /**
     * Makes the container the WebView's only parent, then installs a minimal chrome client that
     * hides the loading overlay once progress passes 99.
     */
    private void updateWebViewInContainer(WebViewAnimationLoad webView, LinearLayout container) {
        if (container.indexOfChild(webView) != -1) {
            container.removeView(webView);
        }
        // A View can have only one parent, and addView throws IllegalStateException otherwise, so
        // any parent left from an earlier activity or layout must be removed first.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView); // 保证webView不与其它父布局关联
        }
        container.addView(webView);
        // For the secondary WebView this client is replaced later in initView, so it stays in
        // effect only for the main WebView.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.e(TAG, "useGlobalWebView onReceivedTitle");
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.e(TAG, "useGlobalWebView onProgressChanged newProgress:" + newProgress);
                if (newProgress > 99) {
                    webView.hideCustomLoading();
                }
            }
        });

    }


    @SuppressLint({"SetJavaScriptEnabled"})
    private void webviewNetWorkOverload(WebView contentWebView) {
        if (contentWebView == null) {
            Log.e(TAG, "webviewNetWorkOverload: contentWebView is null");
            return;
        }
        // Each WebView gets its own client. The parameter contentWebView hides the static field of
        // the same name, so the checks below compare the WebView being configured with the
        // secondary one.
        contentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "cswebview shouldOverrideUrlLoading url:" + url);
                return false;
            }

            // 处理API 21及以上版本
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.e(TAG, "cswebview shouldOverrideUrlLoading url:" + request.getUrl().toString());
                // On API 21 and later, WebViewUtils decides whether the URL is handled outside the
                // WebView; the older String overload always lets the WebView load the URL itself.
                return WebViewUtils.shouldOverrideUrlLoading(CSFloatViewLandscapeActivity.this, request.getUrl().toString(), contentWebView);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e(TAG, "cswebview onReceivedError error:" + error.getDescription());
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(TAG, "cswebview onPageStarted view canGoBack: " + view.canGoBack());
                // Only the secondary WebView updates currentPageUrl and the back bar, both when a
                // page starts and when it finishes, so the bar follows history changes from
                // redirects as well.
                if (contentWebView == contentWebView_second) {
                    currentPageUrl = view.getUrl();
                    if (view.canGoBack()) {
                        relativeLayout_titlebar_back.setVisibility(View.VISIBLE);
                    } else {
                        relativeLayout_titlebar_back.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e(TAG, "cswebview onPageFinished view canGoBack: " + view.canGoBack());
                if (contentWebView == contentWebView_second) {
                    currentPageUrl = view.getUrl();
                    if (view.canGoBack()) {
                        relativeLayout_titlebar_back.setVisibility(View.VISIBLE);
                    } else {
                        relativeLayout_titlebar_back.setVisibility(View.GONE);
                    }
                }
            }


        });
    }


    /**
     * Applies the shared WebViewUtils settings, then hides the status bar on this window.
     */
    private void webviewJsConfigure(WebView webView) {
        if (webView == null) {
            Log.e(TAG, "webviewJsConfigure: webView is null");
            return;
        }
        WebViewUtils.configureWebView(this, webView);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 重新设置UI标志位，隐藏状态栏
        View decorView = getWindow().getDecorView();
        // The flag is applied again on every resume so the status bar stays hidden after the
        // activity returns to the foreground.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }


    /**
     * Returns true only when the timestamp falls on the same calendar year and day-of-year as now,
     * in the device's default time zone; the same date a year earlier returns false.
     */
    private static boolean isToday(Long timeStamp) {
        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeStamp);
        // 比较年份及一年中的第几天是否相等
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            int day = today.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (day == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 设置点击监听事件
     */
    protected void setListener() {

        // Back first navigates the secondary WebView's history; when there is nothing to go back
        // to, it only hides the bar and does not close the activity.
        relativeLayout_titlebar_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contentWebView_second != null && contentWebView_second.canGoBack()) {
                    contentWebView_second.goBack();
                } else {
                    relativeLayout_titlebar_back.setVisibility(View.GONE);
                }
            }
        });
        // Each tap flips isScale and applies the matching layout, so taps alternate between full
        // screen and the split view.
        relativeLayout_full_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isScale = !isScale;
                if (isScale) {
                    toFullScreen(true);
                } else {
                    toFullScreen(false);
                }
            }
        });

    }

    /**
     * Only logs the new orientation; no layout is recalculated when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 检查设备方向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 设备处于横屏状态
            Log.e(TAG, "toFullScreen isFull==：处理横屏状态下的逻辑 " + isScale);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 设备处于竖屏状态
            Log.e(TAG, "toFullScreen isFull==：处理竖屏状态下的逻辑 " + isScale);
        }
    }


    /**
     * Returns a Configuration.ORIENTATION_* constant from the given context's resources.
     */
    public static int getScreenDirection(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        return mConfiguration.orientation; //获取屏幕方向
    }

    /**
     * Resizes the secondary panel after a 100 ms delay on the main looper, presumably so the
     * window metrics are settled. Full screen hides the main page and close button and gives the
     * panel the whole display; otherwise both are shown and the panel takes 80% of the width and
     * the full height.
     */
    void toFullScreen(final boolean isFull) {
        Log.e(TAG, "toFullScreen isFull==：" + isFull);
        if (ll_sub_webview == null) {
            Log.e(TAG, "toFullScreen: ll_sub_webview is null");
            return;
        }
        // The 0.77 ratio is never used, because the full-screen branch uses widthPixels directly.
        // In split mode a 2400 px wide display gives (int)(2400 × 0.80) = 1920 px.
        final float screenWidthRatiio = isFull ? 0.77f : 0.80f;
        // 延迟 100ms 后设置全屏操作
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                int orientation = getScreenDirection(getSafeContext());
                String orientationStr = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? "Landscape" : "Portrait";
                Log.e(TAG, "toFullScreen Current screen orientation: " + orientationStr);
                // 获取屏幕宽度
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                int webViewWidth = (int) (screenWidth  * screenWidthRatiio);
                ViewGroup.LayoutParams layoutParams = ll_sub_webview.getLayoutParams();

                // Only the full-screen branch forces invalidate and requestLayout; the split
                // branch relies on setLayoutParams to schedule the layout pass.
                if (isFull) {
                    main_container.setVisibility(View.GONE);
                    ll_close_view.setVisibility(View.GONE);
                    layoutParams.height = displayMetrics.heightPixels;
                    layoutParams.width = displayMetrics.widthPixels;
                    ll_sub_webview.setLayoutParams(layoutParams);
                    ll_sub_webview.invalidate();
                    ll_sub_webview.requestLayout();
                } else {
                    main_container.setVisibility(View.VISIBLE);
                    ll_close_view.setVisibility(View.VISIBLE);
                    layoutParams.width = webViewWidth;
                    layoutParams.height = displayMetrics.heightPixels;
                    ll_sub_webview.setLayoutParams(layoutParams);
                }
            }
        }, 100); // 延迟 100 毫秒
    }

    /**
     * Closes the activity with the SDK's slide animations instead of the default transition.
     */
    private void finishFloat() {
        super.finish();
        overridePendingTransition(ResourceUtil.getValuesId(this, "cs_anim_translate_out"), ResourceUtil.getValuesId(this, "cs_anim_translate_in"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the SDK's flag for the float dialog and shows the floating menu again, reversing
        // onCreate; the menu is shown only when the SDK context is still set.
        CSGameSDK.isCSFloatDialogShowing = false;
        if (CSGameSDK.mContext != null) {
            FloatMenuManager.getInstance().showFloatMenu(CSGameSDK.mContext);
        }
        CSActivityManager.getInstance().removeActivity(this);

        // The shared WebViews are removed from this activity's containers but kept in the static
        // fields, so the next instance can reattach them through updateWebViewInContainer.
        if (contentWebView != null && main_container != null && main_container.indexOfChild(contentWebView) != -1) {
            main_container.removeView(contentWebView);
        }
        if (contentWebView_second != null && second_container != null && second_container.indexOfChild(contentWebView_second) != -1) {
            second_container.removeView(contentWebView_second);
        }
        mContext = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            getStatusBarHeight();
            getNavigationBarHeight();

            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
        }
    }

    /**
     * Reads the platform dimension status_bar_height in pixels and returns 0 when the resource
     * does not exist; getNavigationBarHeight works the same way with navigation_bar_height.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private int getNavigationBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The lookup order is the cached field, then the SDK game params, then the APPGAME_APPID
     * integer from the manifest metadata, which is converted to a string and cached. The
     * game-params value is read again on every call.
     */
    private String getFloatViewGameId() {
        if (!TextUtils.isEmpty(gameId)) {
            return gameId;
        }
        if (CSGameSDK.mGameParams != null && !TextUtils.isEmpty(CSGameSDK.mGameParams.getGameId())) {
            return CSGameSDK.mGameParams.getGameId();
        }
        return gameId = (AppUtil.getMetaValueInt(this, "APPGAME_APPID")) + "";
    }

    /**
     * Prefers the SDK's stored context and falls back to this activity; toFullScreen uses it to
     * read the current orientation.
     */
    private Context getSafeContext() {
        if (CSGameSDK.mContext != null) {
            return CSGameSDK.mContext;
        }
        return this;
    }
}
