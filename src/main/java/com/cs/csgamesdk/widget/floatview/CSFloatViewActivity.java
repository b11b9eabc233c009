/*
 * Shows the SDK float-view web page in a narrow side panel and lets it expand to full width,
 * close, or step back through its page history. onCreate locks portrait orientation where allowed,
 * registers the activity, hides the floating menu, and then runs initView. initView attaches the
 * WebView shared through WebViewPreloadManager, loads the index URL with user, game and token
 * query parameters, and installs the JS bridge and both web clients. setListener wires the close,
 * full-screen and back controls. The web callbacks and the JS bridge keep the title, the back bar,
 * the top bar and the loading indicator in step with the page. onDestroy undoes the registration,
 * shows the floating menu again and clears the static mContext.
 */
package com.cs.csgamesdk.widget.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class CSFloatViewActivity extends Activity {
    private RelativeLayout rl_title;
    private TextView cs_top_title_name;
    /**
     * Static handle to the running instance, set in onCreate before initView and set to null in
     * onDestroy; initView reads it for the hardware-acceleration preference and tempLayout's Toast
     * uses it, so it must be assigned before either runs.
     */
    public static Activity mContext;
    private WebViewAnimationLoad contentWebView;
    private String TAG = CSFloatViewActivity.class.getSimpleName();
    /**
     * Written by onPageStarted, onPageFinished and onProgressChanged; onProgressChanged tests it
     * against the index URL to decide whether the top bar and back bar show.
     */
    private String currentPageUrl = "";
    private String currentPageTitle = "";
    private CSJSImpl jsImpl;
    /**
     * Full-screen state: true means the panel spans the whole screen width. The full-screen button
     * flips it, and the back button resets it to false before doing anything else.
     */
    private boolean isScale = false;
    private LinearLayout ll_sub_webview;
    private ImageView iv_close_view;
    private LinearLayout ll_close_view;
    private LinearLayout ll_top_back;
    private RelativeLayout relativeLayout_titlebar_back;
    private RelativeLayout relativeLayout_full_screen;
    private CSFloatWebviewJSImpl csFloatWebviewJS;
    /**
     * Cached only when getFloatViewGameId falls back to the manifest meta value; a game id from
     * CSGameSDK.mGameParams is returned without caching it.
     */
    private String gameId;
    private LinearLayout main_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only Android 8.0 (API 26) skips the sensor-portrait request; every other version locks
        // orientation before super.onCreate runs.
        if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        CSActivityManager.getInstance().addActivity(this);
        // The menu stays hidden while this activity lives; onDestroy shows it again.
        FloatMenuManager.getInstance().hideFloatMenu();
        // initView must come first, because setListener attaches handlers to views that initView
        // looks up.
        initView();
        setListener();
    }

    private void initView() {
        // Layout and view ids are resolved by name at runtime through ResourceUtil, so the string
        // names must match the packaged resources.
        setContentView(ResourceUtil.getLayoutId(this, "cs_v3_activity_float_webview"));
        ll_sub_webview = findViewById(ResourceUtil.getId(this, "ll_sub_webview"));
        iv_close_view = findViewById(ResourceUtil.getId(this, "iv_close_view"));
        ll_close_view = findViewById(ResourceUtil.getId(this, "ll_close_view"));
        ll_top_back = findViewById(ResourceUtil.getId(this, "ll_top_back"));
        relativeLayout_titlebar_back = findViewById(ResourceUtil.getId(this, "relativeLayout_titlebar_back"));
        cs_top_title_name = findViewById(ResourceUtil.getId(this, "cs_top_title_name"));
        relativeLayout_full_screen = findViewById(ResourceUtil.getId(this, "relativeLayout_full_screen"));
        // Assigns contentWebView, which every later step in this method uses, and places it in the
        // main container.
        useGlobalWebView();
        // 设置背景为白色
        ll_top_back.setBackgroundResource(android.R.color.white);
        // The back bar, full-screen button and top bar all start hidden; onProgressChanged reveals
        // them once a non-index page or back history appears.
        relativeLayout_titlebar_back.setVisibility(View.GONE);
        relativeLayout_full_screen.setVisibility(View.GONE);
        ll_top_back.setVisibility(View.GONE);
        // Sets the panel to its narrow width, 77% of the screen in portrait or 80% in landscape.
        toFullScreen(false);
        // js
        csFloatWebviewJS = new CSFloatWebviewJSImpl(this, contentWebView, jsCallback);
        contentWebView.addJavascriptInterface(csFloatWebviewJS, "CSFloatWebviewJSImpl");
        // The preference defaults to true, so hardware layering is used unless the flag was stored
        // as false.
        boolean csHardwareAccelerated = (boolean) SharedPreferenceUtil.getPreference(mContext, "cs_hardware_accelerated", true);
        Log.e(TAG, "setHardwareAccelerated cs_hardware_accelerated ==" + csHardwareAccelerated);
        if (csHardwareAccelerated) {
            contentWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            contentWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 关闭硬件加速
        }
        // Runs after the layer type and JS interface are set; shouldNetWork then installs this
        // activity's WebViewClient on the shared WebView and replaces any earlier client.
        WebViewUtils.configureWebView(this, contentWebView);
        // 拦截请求
        shouldNetWork(contentWebView);

        // 隐藏状态栏
        View decorView = getWindow().getDecorView();
        // The system clears SYSTEM_UI_FLAG_FULLSCREEN after user interaction, so onResume and
        // onWindowFocusChanged set it again.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        // 添加WebChromeClient处理标题更新
        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                currentPageTitle = title;
                Log.e(TAG, "cswebview currentPageTitle: " + currentPageTitle);
                setSecondWebViewTitle(title);
                // Publishes the title on WebViewPreloadManager so code outside this activity can
                // read the child page title.
                WebViewPreloadManager.child_webView_title = title;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (view == null) return;
                // 获取当前标题
                // 页面地址带 access_token，不记录地址及以地址代替的标题
                Log.e(TAG, "cswebview onProgressChanged currentPageTitle progress: " + newProgress // 当前加载进度
                        + " , canGoBack: " + view.canGoBack()); // 是否可返回
                // The title is read again on every progress tick, so the header updates even when
                // onReceivedTitle does not fire; a null title becomes "".
                CharSequence title = view.getTitle();
                currentPageTitle = title == null ? "" : title.toString();
                setSecondWebViewTitle(currentPageTitle);
                // 获取当前URL
                String viewUrl = view.getUrl();
                currentPageUrl = viewUrl != null ? viewUrl : "";
                // The loaded URL is the index plus appended query parameters, so the index page
                // matches with contains. For example, "…/index?username=…" contains "…/index",
                // which hides both bars; any other page shows them.
                if (currentPageUrl.contains(CSFloatViewManage.getSdkFloatViewIndex())) {
                    relativeLayout_titlebar_back.setVisibility(View.GONE);
                    ll_top_back.setVisibility(View.GONE);
                } else {
                    relativeLayout_titlebar_back.setVisibility(View.VISIBLE);
                    ll_top_back.setVisibility(View.VISIBLE);
                }
                // 当WebView可以返回时，设置返回按钮可见
                if (view.canGoBack()) {
                    relativeLayout_titlebar_back.setVisibility(View.VISIBLE);
                } else {
                    relativeLayout_titlebar_back.setVisibility(View.GONE);
                }
                // 控制加载条显示和隐藏
                if (newProgress >= 100) {
                    //隐藏加载条
                    contentWebView.hideCustomLoading();
                } else {
                    //显示加载条
                    contentWebView.showCustomLoading();
                }
            }
        });
    }

    /**
     * 设置顶部标题
     */
    private void setSecondWebViewTitle(String title) {
        // Truncates to 9 characters plus "...": "ABCDEFGHIJKL" (12 chars) becomes "ABCDEFGHI...".
        // Null or empty titles show as blank.
        if (cs_top_title_name == null) return;
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (title.length() > 9) {
            title = title.substring(0, 9) + "...";
        }
        cs_top_title_name.setMaxLines(12);
        cs_top_title_name.setText(title);
    }

    /**
     * WebView加载方法，直接使用预加载WebView
     */
    private void useGlobalWebView() {
        main_container = findViewById(ResourceUtil.getId(this, "main_view"));
        // If the layout lacks main_view, returning here leaves contentWebView unassigned.
        if (main_container == null) {
            Log.e(TAG, "Container views are not initialized.");
            return;
        }
        // 初始化WebView
        // The WebView preloaded after login is kept; new ones only when none is there.
        if (WebViewPreloadManager.getWebViewPre() == null) WebViewPreloadManager.preInitWebView(this);
        contentWebView = WebViewPreloadManager.getWebViewPre();
        // Called after the WebView is fetched or created, with false as its flag, before this
        // activity loads its own URL.
        WebViewPreloadManager.setPreLoadUrl(this, false);
        if (contentWebView != null) {
            // 加载URL
            String url = CSFloatViewManage.getSdkFloatViewIndex(); // 获取URL

            String referer = CSGameSDK.mGameParams != null ? CSGameSDK.mGameParams.getReferer() : "";
            if (TextUtils.isEmpty(referer)) {
                referer = CSGameSDK.defaultSDK().getChannel(this);
            }
            // Uri.Builder encodes each appended value, so user names or tokens with reserved
            // characters do not break the query.
            Uri.Builder builder = Uri.parse(url.trim()).buildUpon();
            builder.appendQueryParameter("username", CSGameSDK.userName);
            builder.appendQueryParameter("game_id", getFloatViewGameId());
            builder.appendQueryParameter("userid", CSGameSDK.userId);
            builder.appendQueryParameter("access_token", CSAccessTokenManager.getToken(this));
            // Whole minutes since the epoch by integer division: 1,700,000,059,999 ms / 60000
            // gives 28,333,334, so the value changes once a minute.
            builder.appendQueryParameter("timestamp", String.valueOf(System.currentTimeMillis() / 60000));
            builder.appendQueryParameter("sdk_version", "3.0.0");
            builder.appendQueryParameter("platform", "3");
            builder.appendQueryParameter("platform_type", "2");
            builder.appendQueryParameter("game_genre", "1");
            builder.appendQueryParameter("app_version", DevicesUtil.getVersionName(CSGameSDK.mContext));
            builder.appendQueryParameter("package_name", DevicesUtil.getPackgeName(this));
            builder.appendQueryParameter("androidid", TrackingUtil.getInstance().getAndroidId(this));
            if (CSGameSDK.mGameParams != null) {
                // An empty referer in the game params falls back to the channel, and both referer
                // and current_referer get the same value.
                String creferer = TextUtils.isEmpty(CSGameSDK.mGameParams.getReferer()) ? CSGameSDK.defaultSDK().getChannel(CSGameSDK.mContext) : CSGameSDK.mGameParams.getReferer();
                builder.appendQueryParameter("referer", creferer);
                builder.appendQueryParameter("current_referer", creferer);
            } else {
                builder.appendQueryParameter("referer", CSGameSDK.defaultSDK().getChannel(CSGameSDK.mContext));
                builder.appendQueryParameter("current_referer", CSGameSDK.defaultSDK().getChannel(CSGameSDK.mContext));
            }
            url = builder.toString();
            // 构造请求头
            Map<String, String> extraHeaders = new HashMap<>();
            // The Referer header comes from the "cs_pay_referer" property, separate from the
            // referer query parameter.
            extraHeaders.put("Referer", CommonUtil.getProperties("cs_pay_referer"));

            contentWebView.loadUrl(url, extraHeaders);
            // 直接将WebView添加到主容器中
            updateWebViewInContainer(contentWebView, main_container);
        } else {
            Log.e(TAG, "useGlobalWebView: contentWebView is not initialized");
        }
    }

    /**
     * The preloaded WebView is shared and may still sit in another parent, and addView throws if a
     * view already has a parent. The first check removes it from this container; after that,
     * getParent is null, so the second check only acts for a different parent.
     */
    private void updateWebViewInContainer(WebView webView, LinearLayout container) {
        // 检查webView是否已经是container的一部分
        if (container.indexOfChild(webView) != -1) {
            // 如果是，先将其移除
            container.removeView(webView);
        }
        // 确保webView不是任何其他父容器的子Views
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // 将WebView添加到指定的主内容容器中
        container.addView(webView);
    }

    /**
     * Sets a new WebViewClient each time it is called, replacing whatever client the shared
     * WebView carried before.
     */
    private void shouldNetWork(WebView contentWebView) {
        if (contentWebView == null) {
            Log.e(TAG, "shouldNetWork: contentWebView is null");
            return;
        }
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "cswebview shouldOverrideUrlLoading url:" + url);
                // Returning false from this older String overload lets the WebView load the URL
                // itself.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On API 24 and later the framework calls this request overload, and WebViewUtils
                // decides whether to handle the URL outside the WebView.
                return WebViewUtils.shouldOverrideUrlLoading(CSFloatViewActivity.this, // Context
                        request.getUrl().toString(), // URL
                        contentWebView);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e(TAG, "onReceivedError error:" + error.getDescription());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(TAG, "cswebview onPageStarted");
                Log.e(TAG, "cswebview onPageStarted canGoBack: " + contentWebView.canGoBack());
                // Records the starting URL; onPageFinished replaces it with the view's final URL
                // after redirects.
                currentPageUrl = url;
                // 当WebView可以返回时，设置返回按钮可见
                if (view.canGoBack()) {
                    relativeLayout_titlebar_back.setVisibility(View.VISIBLE);
                } else {
                    relativeLayout_titlebar_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e(TAG, "cswebview onPageFinished");
                Log.e(TAG, "cswebview onPageFinished canGoBack: " + contentWebView.canGoBack());
                // Reads the URL from the view rather than the argument, so the stored value
                // reflects where the page ended up.
                currentPageUrl = view.getUrl().toString();
                if (view.canGoBack()) {
                    relativeLayout_titlebar_back.setVisibility(View.VISIBLE);
                } else {
                    relativeLayout_titlebar_back.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds a chooser that either loads the bundled asset page or a typed URL, with a clear
     * button and a last-used URL cached in preferences.
     */
    private void tempLayout() {
        RelativeLayout ll_choose = findViewById(ResourceUtil.getId(this, "ll_choose"));
        Button btn_local = findViewById(ResourceUtil.getId(this, "btn_local"));
        Button btn_url = findViewById(ResourceUtil.getId(this, "btn_url"));
        EditText et_url = findViewById(ResourceUtil.getId(this, "et_url"));
        View btn_clear = findViewById(ResourceUtil.getId(this, "btn_clear"));
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_url.setText("");
            }
        });
        et_url.setText("https://gamehub-test.example/index");
        String cache_url = (String) SharedPreferenceUtil.getPreference(this, "temp_test_url", "");
        if (!TextUtils.isEmpty(cache_url)) {
            int index = cache_url.indexOf("?username");
            if (index != -1) {
                cache_url = cache_url.substring(0, index);
                Log.e(TAG, cache_url);
            }
            et_url.setText(cache_url);
        }
        btn_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示WebView
                contentWebView.setVisibility(View.VISIBLE);
                ll_choose.setVisibility(View.GONE);
                // 加载URL
                contentWebView.loadUrl("file:///android_asset/h5_js.html");
            }
        });
        btn_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 加载URL
                String url = et_url.getText().toString(); // 获取URL
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(mContext, "URL不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The typed URL is saved before the user parameters are appended, so the cache
                // holds the base URL.
                SharedPreferenceUtil.savePreference(CSFloatViewActivity.this, "temp_test_url", url);
                String baseUrl = url.trim();
                // Values are joined as plain text, not URL-encoded, unlike the Uri.Builder path in
                // useGlobalWebView.
                url = baseUrl + "?username=" + CSGameSDK.userName + "&game_id=" + getFloatViewGameId() + "&userid=" + CSGameSDK.userId + "&access_token=" + CSAccessTokenManager.getToken(CSFloatViewActivity.this);
                // 不记录带access_token的完整地址
                Log.e(TAG, "url:" + baseUrl);
                // 显示WebView
                contentWebView.setVisibility(View.VISIBLE);
                ll_choose.setVisibility(View.GONE);
                contentWebView.loadUrl(url);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Sets the status-bar hiding flag again when the activity returns to the foreground.
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * 监听窗口焦点变化事件的处理方法
     *
     * @param hasFocus 是否获得焦点，值为true表示获得焦点，false表示失去焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Sets the flag again whenever focus changes, for example after a dialog over the activity
        // closes.
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * 检查给定的时间戳是否表示“今天”
     */
    private static boolean isToday(Long timeStamp) {
        // 获取当前时间的日历对象
        Calendar todayCalendar = Calendar.getInstance();
        // 获取时间戳对应日期的日历对象
        Calendar calendar = Calendar.getInstance();
        // 设置时间戳对应的日历对象的时间为给定的时间戳
        calendar.setTimeInMillis(timeStamp);
        // 检查年份是否相同
        if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
            // 检查天数是否相同
            int diffDay = todayCalendar.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);
            // 如果天数差为0，表示是今天
            return diffDay == 0;
        } else {
            // Different calendar years never count as today, even when the day-of-year matches,
            // for example 5 March last year against 5 March this year.
            return false;
        }
    }

    // 回调接口处理
    private CSFloatWebviewJSImpl.CSFloatWebviewJSCallback jsCallback = new CSFloatWebviewJSImpl.CSFloatWebviewJSCallback() {
        @Override
        public void onReceivedJsMsg(int event_id, JSONObject data) {
            Log.e(TAG, "onMessageReceived data " + data);
            // The view change is posted to the main thread, because view visibility may only be
            // changed there, whatever thread delivers the bridge message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only event 44 is handled; other ids do nothing. With
                        // {"data":{"sw_bar":1}} the top bar shows, while a missing or 0 sw_bar
                        // hides it. A null data throws inside the try and is caught and printed.
                        if (event_id == 44) {
                            if (data.has("data") && !data.isNull("data")) {
                                JSONObject contentObject = data.getJSONObject("data");
                                int sw_bar = contentObject.optInt("sw_bar", 0);
                                if (sw_bar == 0) {
                                    //隐藏
                                    ll_top_back.setVisibility(View.GONE);

                                } else {
                                    //显示
                                    ll_top_back.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * 设置监听器
     */
    protected void setListener() {
        ll_close_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses plain finish(), not finishFloat, so the default exit transition applies.
                finish();
            }
        });
        relativeLayout_full_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between the full width and the narrow width computed in
                // toFullScreen.
                isScale = !isScale;
                if (isScale) {
                    toFullScreen(true);
                } else {
                    toFullScreen(false);
                }
            }
        });
        relativeLayout_titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In full-screen mode the first tap only restores the narrow panel. Otherwise it
                // steps back one page, or hides itself when there is no history left.
                if (isScale) {
                    isScale = false;
                    toFullScreen(false);
                } else {
                    if (contentWebView.canGoBack()) {
                        relativeLayout_titlebar_back.setVisibility(View.VISIBLE);
                        contentWebView.goBack();
                    } else {
                        relativeLayout_titlebar_back.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Computes the panel width from the display width. A 1080 px portrait screen gives (int)(1080
     * × 0.77) = 831 px, a 2340 px landscape screen gives 1872 px, and full screen uses the whole
     * width.
     */
    void toFullScreen(boolean isFull) {
        if (ll_sub_webview == null) {
            Log.e(TAG, "toFullScreen: ll_sub_webview is null");
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 获取屏幕的宽度
        int screenWidth = dm.widthPixels;
        float screenWidthRatiio;

        // Orientation is read through getSafeContext, so it comes from the game's context when one
        // is set, not from this activity.
        if (CommonUtil.getScreenDirection(getSafeContext()) == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            Log.e(TAG, "==竖屏==");
            screenWidthRatiio = 0.77f;
        } else {
            // 横屏
            Log.e(TAG, "==横屏==");
            screenWidthRatiio = 0.8f;
        }
        final int minWidth = (int) (screenWidth * screenWidthRatiio);
        // 计算新的宽度，全屏时取屏幕宽度
        int newWidth = isFull ? screenWidth : minWidth;
        Log.e(TAG, "screenWidth:" + screenWidth + " , screenHight:" + dm.heightPixels);

        // 获取当前布局参数
        ViewGroup.LayoutParams params = ll_sub_webview.getLayoutParams();

        // 设置新的宽度
        params.width = newWidth;
        // Setting the layout params again makes the new width take effect on the next layout pass.
        ll_sub_webview.setLayoutParams(params);
    }

    private void dismiss() {
        Log.e(TAG, "-------dismiss----");
    }

    private void finishFloat() {
        super.finish();
        // overridePendingTransition has to follow finish directly to replace the exit animation;
        // both animations are looked up by name.
        overridePendingTransition(ResourceUtil.getValuesId(this, "cs_anim_translate_out"), ResourceUtil.getValuesId(this, "cs_anim_translate_in"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag marking the float dialog as showing, and the floating menu hidden in
        // onCreate is shown again only when the game context still exists.
        CSGameSDK.isCSFloatDialogShowing = false;
        // 显示悬浮菜单
        if (CSGameSDK.mContext != null) {
            FloatMenuManager.getInstance().showFloatMenu(CSGameSDK.mContext);
        }
        CSActivityManager.getInstance().removeActivity(this);
        // Cleared last, after unregistering, so the static reference does not outlive the
        // destroyed instance.
        mContext = null;
    }

    /**
     * 获取悬浮窗游戏ID
     */
    private String getFloatViewGameId() {
        // Precedence is the cached id, then the game params id, then the manifest APPGAME_APPID
        // integer. For example, a meta value of 1234 yields "1234" and is cached.
        if (!TextUtils.isEmpty(gameId)) return gameId;
        if (CSGameSDK.mGameParams != null && !TextUtils.isEmpty(CSGameSDK.mGameParams.getGameId())) {
            return CSGameSDK.mGameParams.getGameId();
        }
        gameId = "" + AppUtil.getMetaValueInt(this, "APPGAME_APPID");
        return gameId;
    }

    private Context getSafeContext() {
        // Prefers the game's stored context over this activity and falls back to this activity
        // only when that context is null.
        if (CSGameSDK.mContext != null) {
            return CSGameSDK.mContext;
        }
        return this;
    }
}
