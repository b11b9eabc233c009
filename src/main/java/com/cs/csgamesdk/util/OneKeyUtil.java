/*
 * Wraps the ShanYan OneKeyLoginManager singleton for carrier one-key login, forwarding each SDK
 * listener to the platform's own callback interfaces. Every method works on the one shared
 * manager, so its debug flag, theme and check listener are global. openLoginActivity builds the
 * theme from ConfigUtils, installs it along with the check listener, and only then opens the auth
 * page.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.content.res.Configuration;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * One-key (carrier) login over the ShanYan SDK: init, the number pre-fetch and the auth page, whose
 * look comes from ConfigUtils (the dialog in portrait, the landscape page otherwise).
 */
public class OneKeyUtil {

    public static void init(Context context, String appId, boolean debug, final OneKeyInitCallBack callBack) {
        OneKeyLoginManager.getInstance().setDebug(debug);
        OneKeyLoginManager.getInstance().init(context, appId, new OneKeyLoginManager.ResultListener() {
            @Override
            public void onResult(int code, String result) {
                callBack.onInit(code, result);
            }
        });
    }

    public static void getPhoneInfo(final GetPhoneCallBack callBack) {
        OneKeyLoginManager.getInstance().getPhoneInfo(new OneKeyLoginManager.ResultListener() {
            @Override
            public void onResult(int code, String result) {
                callBack.onGetPhoneInfo(code, result);
            }
        });
    }

    public static void openLoginActivity(Context context, String platName, String privacyUrl, String protocolUrl,
                                         boolean checked, boolean closeRegister, boolean showWechat,
                                         final OneKeyLoginCallBack callBack) {
        ShanYanUIConfig config;
        // Orientation is read from the given context when the page opens; only landscape gets the
        // landscape page, while portrait and undefined orientations get the dialog.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            config = ConfigUtils.getLandscapeUi(context, platName, privacyUrl, protocolUrl, checked, closeRegister, showWechat, callBack);
        } else {
            config = ConfigUtils.getDialogUiConfig(context, platName, privacyUrl, protocolUrl, checked, closeRegister, showWechat, callBack);
        }
        OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
        // The theme and check listener are set on the shared manager before opening, so they apply
        // to this page and replace any set earlier.
        manager.setAuthThemeConfig(config);
        manager.setCheckListener(new OneKeyLoginManager.CheckListener() {
            @Override
            public void onCheck(boolean checked) {
                callBack.onCheck(checked);
            }
        });
        // openLoginAuth takes two listeners: the first reports whether the page opened, the second
        // the login result, and each goes to its own callback method.
        manager.openLoginAuth(new OneKeyLoginManager.ResultListener() {
            @Override
            public void onResult(int code, String result) {
                callBack.getOpenLoginAuthStatus(code, result);
            }
        }, new OneKeyLoginManager.ResultListener() {
            @Override
            public void onResult(int code, String result) {
                callBack.getOneKeyLoginStatus(code, result);
            }
        });
    }
}
