/*
 * Bridges the float centre's WebView and native code in both directions. Page events arrive as
 * JSON and go to the activity's callback, and native messages are pushed into the page as a
 * script. Account actions close the centre, then open native dialogs on the game Activity held in
 * CSGameSDK.mContext. All UI work is posted to mActivity's UI thread, because the page calls these
 * methods off it.
 */
package com.cs.csgamesdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.ui.CSAccountSecurity;
import com.cs.csgamesdk.ui.CSBindMobileDialog;
import com.cs.csgamesdk.ui.CSChangePassDialog;
import com.cs.csgamesdk.ui.CSFloatViewManage;
import com.cs.csgamesdk.util.Logger;

import org.json.JSONObject;

/**
 * "CSFloatWebviewJSImpl" of the float centre (user centre) pages.
 * <ul>
 * <li>jsCallNative(json): a page event {"event_id": n, "data": {...}} handed to the activity's
 * callback (40 open a page in the second view, 44 top bar, 45 message for the main page).</li>
 * <li>natiCallJS: the app's message into this bridge's page, as window.natiCallJS(message, data).</li>
 * <li>openAccountSecurity / openChangePassword / openBindPhone: close the centre and open that
 * screen over the game; closeFloatView: close the centre.</li>
 * </ul>
 */
public class CSFloatWebviewJSImpl {
    private static final String TAG = "CSFloatWebviewJSImpl";
    private final Activity mActivity;
    private final WebView mWebView;
    private final CSFloatWebviewJSCallback mCallback;

    public interface CSFloatWebviewJSCallback {
        void onReceivedJsMsg(int event_id, JSONObject data);
    }

    public CSFloatWebviewJSImpl(Activity activity, WebView webView, CSFloatWebviewJSCallback callback) {
        mActivity = activity;
        mWebView = webView;
        mCallback = callback;
    }

    @JavascriptInterface
    public void jsCallNative(String message) {
        Logger.d(TAG, "jsCallNative " + message);
        try {
            JSONObject json = new JSONObject(message);
            if (mCallback != null) {
                // The whole JSON object, not only its data member, is handed over. A missing
                // event_id gives 0, and unparsable text is only printed, so the callback never
                // hears of it.
                mCallback.onReceivedJsMsg(json.optInt("event_id"), json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page's window.natiCallJS(message, data), if the page has it.
     */
    public void natiCallJS(JSONObject message, JSONObject data) {
        // Each JSONObject is inlined through its toString as a JS object literal; a null argument
        // becomes the text null.
        final String script = "if(window.natiCallJS){window.natiCallJS(" + message + "," + data + ");}";
        // WebView methods must run on the UI thread, and this method may be called from any
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.evaluateJavascript(script, null);
                }
            }
        });
    }

    @JavascriptInterface
    public void openAccountSecurity() {
        openOverGame(new Runnable() {
            @Override
            public void run() {
                // Built on the game Activity, not on mActivity, because the centre has just been
                // closed.
                new CSAccountSecurity(CSGameSDK.mContext).show();
            }
        });
    }

    @JavascriptInterface
    public void openChangePassword() {
        openOverGame(new Runnable() {
            @Override
            public void run() {
                new CSChangePassDialog(CSGameSDK.mContext).show();
            }
        });
    }

    @JavascriptInterface
    public void openBindPhone() {
        openOverGame(new Runnable() {
            @Override
            public void run() {
                new CSBindMobileDialog(CSGameSDK.mContext, "from_float_view").show();
            }
        });
    }

    @JavascriptInterface
    public void closeFloatView() {
        // JavaScript interface calls arrive on a WebView worker thread, so closing is posted to
        // the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CSFloatViewManage.closeFloatDialog();
            }
        });
    }

    /**
     * The account screens are the game's dialogs: the centre closes and the screen opens on the
     * game's activity.
     */
    private void openOverGame(final Runnable open) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without the game Activity there is nowhere to show the screen, so the centre
                // also stays open and nothing happens.
                if (CSGameSDK.mContext == null) {
                    return;
                }
                // The centre closes first, then the screen opens, both in one UI-thread pass.
                CSFloatViewManage.closeFloatDialog();
                open.run();
            }
        });
    }
}
