/*
 * Shows a rounded WebView dialog that loads the H5 payment page and reports the outcome through
 * CSGameSDK.payCallback. doPay creates the dialog, stores the pay info and shows it. initViews
 * then sets up the WebView and adds a spinning loading icon that is removed once progress reaches
 * 95. It builds the payment URL from the pay info, saved role data and device identifiers, loads
 * it with a Referer header and reports a popup event. The WebViewClient sends payment-app schemes
 * to external activities and keeps http pages inside the WebView; a back press either steps back a
 * page or closes the dialog with failure.
 */
package com.cs.csgamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cs.csgamesdk.entity.CSGamePayInfo;
import com.cs.csgamesdk.entity.Entrydata;
import com.cs.csgamesdk.js.CSJSImpl;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.CheckClientUtil;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.Constant;
import com.cs.csgamesdk.util.DeviceManager;
import com.cs.csgamesdk.util.DevicesUtil;
import com.cs.csgamesdk.util.DialogAdjust;
import com.cs.csgamesdk.util.HttpUtils;
import com.cs.csgamesdk.util.OaIdUtils;
import com.cs.csgamesdk.util.ResourceUtil;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.util.UniqueIDUtil;
import com.cs.csgamesdk.util.WebViewUpload;
import com.cs.csgamesdk.util.annotations.Content;
import com.cs.csgamesdk.util.annotations.ViewField;
import com.cs.csgamesdk.widget.AbsDialog;
import com.cs.csgamesdk.widget.CircleWebview;
import com.cs.report.center.EventItem;
import com.cs.report.center.ReportCenterManager;
import com.cs.report.center.TrackingUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Content("cs_dialog_web_container")
public class PaymentDialog extends AbsDialog {
    private static final String TAG = PaymentDialog.class.getSimpleName();
    @ViewField("layout_container")
    private FrameLayout mFrameLayout;
    /**
     * This context is cast to Activity in several places, so the dialog must be built with an
     * Activity or those casts throw ClassCastException.
     */
    private Context mContext;
    private CircleWebview mWebview;
    private CSGamePayInfo mPayInfo;
    /**
     * Holds only the latest dialog made by doPay; a previous instance is replaced without being
     * dismissed.
     */
    private static PaymentDialog dialog;
    /**
     * Passed to onSuccess as it stands; this class only clears it, in doPay and again in
     * initViews.
     */
    public static String h5_sdk_order_id = "";
    @ViewField("pb_customer_online")
    private ProgressBar mProgressBar;

    public PaymentDialog(Context context) {
        super(context);
        mContext = context;
    }

    public void setPayInfo(CSGamePayInfo data) {
        this.mPayInfo = data;
    }

    /**
     * setPayInfo runs before show, because getPayUrl reads mPayInfo fields and would throw
     * NullPointerException on a null pay info.
     */
    public static void doPay(Context context, CSGamePayInfo data) {
        h5_sdk_order_id = "";
        if (dialog != null) {
            dialog = null;
        }
        dialog = new PaymentDialog(context);
        dialog.setPayInfo(data);
        dialog.show();
    }

    @Override
    protected void initViews() {
        Log.e(TAG, "----------initViews---------");
        h5_sdk_order_id = "";
        DialogAdjust.adjust(this, 575, 578);
        mWebview = new CircleWebview(getContext());
        mWebview.setRadius(30);
        mWebview.setBackgroundColor(Color.parseColor("#D9FFFFFF"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameLayout.addView(mWebview, layoutParams);
        // initWebview installs a plain WebViewUpload chrome client, and addLoadingAnimation then
        // replaces it with one that also removes the spinner, so this order decides which client
        // is active.
        initWebview(mWebview);

        // 添加加载动画
        addLoadingAnimation();

        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        Map<String, String> header = new HashMap<>();
        header.put("Referer", CommonUtil.getProperties("cs_pay_referer"));
        // The same URL is loaded and also reported as recharge_link in the event below.
        String url = getPayUrl(mPayInfo);
        mWebview.loadUrl(url, header);

        Map<String, Object> ext = new HashMap<>();
        ext.put("recharge_link", url);
        ReportCenterManager.getInstance().reportEvent(new EventItem(1000, "recharge_call_popup", 0, "", "", true), ext);
    }

    /**
     * 添加加载动画
     */
    private void addLoadingAnimation() {
        // 创建旋转动画
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        // One full turn every 2000 ms at constant speed, repeated until clearAnimation is called
        // in the progress callback.
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // 创建ImageView作为加载图标
        customIv = new ImageView(getContext());
        customIv.setImageResource(ResourceUtil.getDrawableId(getContext(), "cs_v3_loading")); // 设置加载图标
        customIv.startAnimation(rotateAnimation);

        // 设置加载图标的大小
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            110, getContext().getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            90, getContext().getResources().getDisplayMetrics());

        // The 110 dp width and 90 dp height are converted with the display density, so at density
        // 2.0 the icon box is 220 x 180 px, centred over the WebView.
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(size, height);
        loadingParams.gravity = android.view.Gravity.CENTER;

        // 将加载图标添加到布局中
        mFrameLayout.addView(customIv, loadingParams);

        // 监听WebView加载进度，加载完成后移除加载动画
        mWebview.setWebChromeClient(new WebViewUpload(mProgressBar, (Activity) mContext) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Calling super first keeps WebViewUpload's own progress handling running
                // alongside the spinner removal.
                super.onProgressChanged(view, newProgress);
                Log.e(TAG, "Loading progress: " + newProgress);

                // The spinner goes at 95 rather than 100, and several callbacks at or above 95 may
                // each post a removal.
                if (newProgress >= 95) {
                    Log.e(TAG, "customIv parent: " + (customIv.getParent() == null ? "null" : customIv.getParent().toString()));
                    // 使用post确保在主线程中操作UI
                    mFrameLayout.post(() -> {
                        // After the first removal getParent() is null, so later posts for the same
                        // load do nothing.
                        if (customIv != null && customIv.getParent() != null) {
                            customIv.clearAnimation();
                            mFrameLayout.removeView(customIv);
                            Log.e(TAG, "customIv removed and animation cleared");
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the URL from a base address, a "?" added only when missing, and the query string that
     * HttpUtils.getRequestData makes from queryParams in utf-8. The base is the saved h5_pay_url
     * preference, or Constant.CSPAY2 formatted with assets-pt.
     */
    private String getPayUrl(CSGamePayInfo data) {
        String domain = String.format(Constant.CSPAY2, "assets-pt");
        Map<String,String> queryParams = new HashMap<>();
        queryParams.put("user_id", data.getUserId());
        queryParams.put("username", data.getUserName());
        queryParams.put("amount", data.getTotal_fee());
        queryParams.put("gid", data.getGameID());
        queryParams.put("union", "1");
        queryParams.put("time", System.currentTimeMillis() + "");
        queryParams.put("_sid", data.getServer());
        queryParams.put("_server_name", data.getServer_name());
        queryParams.put("apk_referer", CSGameSDK.defaultSDK().getChannel(getContext()));
        // extra_info is encoded before it joins queryParams, so getExtra_info must not return null
        // or URLEncoder.encode throws.
        queryParams.put("extra_info", URLEncoder.encode(data.getExtra_info()));
        // When nothing is stored, an Entrydata with all-empty fields is used. Its role name and id
        // only matter when the pay info leaves those values empty.
        Entrydata entrydata = (Entrydata) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "entrydata", new Entrydata("", "", "", "", "", "", "", "", "", "", "", "", ""));
        queryParams.put("role", TextUtils.isEmpty(data.getRoleName()) ? entrydata.getRole_name() : data.getRoleName());
        queryParams.put("role_id", TextUtils.isEmpty(data.getRoleId()) ? entrydata.getRole_id() : data.getRoleId());
        queryParams.put("pay_key",  "1");
        // version falls back to 1 when getPayVersion returns null or empty; the method is called
        // twice, once to test and once to read.
        if(TextUtils.isEmpty(DevicesUtil.getPayVersion(getContext()))){
            queryParams.put("version",  "1");
        } else {
            queryParams.put("version", DevicesUtil.getPayVersion(getContext()));
        }
        queryParams.put("cp", "9377");
        // A stored h5_pay_url overrides the default base, but a stored empty value falls back to
        // the default again.
        domain = (String)SharedPreferenceUtil.getPreference(mContext, "h5_pay_url", domain);
        if(TextUtils.isEmpty(domain)){
            domain = String.format(Constant.CSPAY2, "assets-pt");
        }
        // A base that already carries a query keeps its single "?", and the new parameters follow
        // the existing ones.
        if (!domain.contains("?")) {
            domain += "?";
        }
        // Device and app details are collected in one JSON object that travels as the data
        // parameter.
        JSONObject json = new JSONObject();
        try {
            json.put("referer", CSGameSDK.mGameParams.getReferer());
            json.put("current_referer", CSGameSDK.mGameParams.getReferer());
            json.put("package", DevicesUtil.getPackgeName((Activity) mContext));
            // APPGAME_ADID defaults to 0, so a missing setting sends appId 0.
            int appId = CommonUtil.getValueFromProAndManif(mContext, "APPGAME_ADID", 0).intValue();
            json.put("appId", appId);
            json.put("appKey", CommonUtil.getValueFromProAndManif(mContext, "TT_APPKEY", ""));
            String imei = DeviceManager.getInstance().getImei(getContext());
            // When no IMEI is available, the id from UniqueIDUtil is sent instead.
            if(TextUtils.isEmpty(imei))
                imei = UniqueIDUtil.getUniqueId(getContext());
            json.put("imei", imei);
            String oaid = OaIdUtils.getOAID();
            // The OaIdUtils value is preferred; DeviceManager's OAID is used only when that value
            // is empty.
            json.put("device_oaid", TextUtils.isEmpty(oaid) ? DeviceManager.getInstance().getOaid() : oaid);
            json.put("serial", DevicesUtil.getSerialNumber());
            json.put("openudid", DevicesUtil.getAndroidId(getContext()));
            json.put("androidid", TrackingUtil.getInstance().getAndroidId(getContext()));
            String oaidOrDefault;
            // device_id is derived from the OAID, or from the fixed string 14 when no OAID is
            // known.
            if(TextUtils.isEmpty(OaIdUtils.getOAID())){
                oaidOrDefault = "14";
            } else {
                oaidOrDefault = OaIdUtils.getOAID();
            }
            json.put("device_id", TrackingUtil.getInstance().getDeviceUuid(oaidOrDefault));
            json.put("app_version", DevicesUtil.getVersionName(getContext()));
            json.put("app_version_code", String.valueOf(DevicesUtil.getVersionCode(getContext())));
            json.put("platform", "3");
            json.put("platform_type", "2");
            json.put("game_genre", "1");
            queryParams.put("data", json.toString());
            domain += HttpUtils.getRequestData(queryParams, "utf-8");
        }catch (Exception e) {
            e.printStackTrace();
            domain += HttpUtils.getRequestData(queryParams, "utf-8");
        }
        Log.d(TAG, domain);
        return domain;
    }

    /**
     * Turns on JavaScript, DOM storage, file access, zoom and multiple windows, and turns off
     * caching. It exposes CSJSImpl to page scripts under the name CSImpl.
     */
    private void initWebview(CircleWebview mWebview) {
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setTextZoom(100);

        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE sends every load to the network, so each payment page is fetched fresh.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setSupportMultipleWindows(true);
        mWebview.getSettings().setBlockNetworkImage(false);
        mWebview.setVerticalScrollBarEnabled(true);
        mWebview.setHorizontalScrollBarEnabled(true);
        CircleWebview.setWebContentsDebuggingEnabled(true);
        // setMixedContentMode exists only from Lollipop on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // CSJSImpl receives both the Activity and this dialog, so page scripts that call CSImpl
        // work against this dialog instance.
        CSJSImpl jsImpl = new CSJSImpl((Activity) mContext, this);  //创建JSInterface实例
        mWebview.addJavascriptInterface(jsImpl, "CSImpl");
        /*
        重写WebViewClient
         */
        mWebview.setWebViewClient(mWebViewClient);

        mWebview.setWebChromeClient(new WebViewUpload(mProgressBar, (Activity) mContext));
    }

    /**
     * Every branch returns true, so the WebView never follows a navigation by itself; each URL is
     * handled here.
     */
    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Log.d(TAG, "shouldOverrideUrlLoading() called with: view = [" + view + "], url = [" + url + "]");
            // A URL containing last_server.php counts as a finished payment, so success is
            // reported and the dialog closes at once.
            if (url.contains("last_server.php")) {
                payCallback(1);
                dismiss();
                return true;
            } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    new Handler().postDelayed(() -> {
                        payCallback(1);
                        dismiss();
                    }, 2000);
                } catch (Exception e) {
                    Log.e(TAG, "alipay----------Exception---------" + e.toString());
                    e.printStackTrace();
                    payCallback(0);
                }
                return true;
            } else if (url.startsWith("weixin://wap/pay?")) {
                try {
                    // Without the client installed, failure is reported and a toast is shown
                    // instead of launching.
                    if (CheckClientUtil.isWxInstall(CSGameSDK.mContext)) {
                        mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        new Handler().postDelayed(() -> {
                            payCallback(1);
                            dismiss();
                        }, 2000);
                    } else {
                        payCallback(0);
                        Toast.makeText(CSGameSDK.mContext, "请安装微信客户端", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    payCallback(0);
                }
                return true;
            } else if (url.startsWith("mqqapi://forward/url?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                    payCallback(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    payCallback(0);
                }
                return true;
            } else if (url.startsWith("http") || url.startsWith("https")) {
                Map<String, String> header = new HashMap<>();
                header.put("Referer", CommonUtil.getProperties("cs_pay_referer"));
                view.loadUrl(url, header);
                return true;
            } else {
                payCallback(0);
                return true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    };

    /**
     * Status 1 maps to onSuccess with h5_sdk_order_id and any other value to onFailure; nothing
     * happens when no callback is registered. One dialog can fire it more than once, for example a
     * failed scheme followed by a back press.
     */
    private void payCallback(int status) {
        if (CSGameSDK.payCallback != null) {
            if (status == 1) {
                CSGameSDK.payCallback.onSuccess(status, h5_sdk_order_id);
            } else {
                CSGameSDK.payCallback.onFailure();
            }
        }
    }


    /**
     * Spinner overlay created in addLoadingAnimation and removed once progress reaches 95.
     */
    private ImageView customIv;

    /**
     * The WebView is destroyed and nulled so a second dismiss skips it. This matters because a
     * delayed success post can call dismiss after the back key already did.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mWebview != null) {
            mWebview.removeAllViews();
            mWebview.destroy();
            mWebview = null;
        }
        mFrameLayout.removeAllViews();
    }


    /**
     * Back with history steps back one page. Back with no history, and any other key, reports
     * failure and closes. Every key is consumed because all paths return true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            String url = mWebview.getUrl();
            // On these cashier pages back closes the dialog directly without calling payCallback.
            if (url.startsWith("https://mclient.alipay.com/service/rest.htm?") ||
                    url.startsWith("https://mclient.alipay.com/cashier/mobilepay.htm?") ||
                    url.startsWith("https://statecheck.swiftpass.cn/pay/wappay?token_id")) {
                dismiss();
                return true;
            }
            mWebview.goBack(); //后退
            return true;//已处理
        }
        payCallback(0);
        dismiss();
        return true;
    }
}
