/*
 * Runs SDK setup once per process when the application starts. It publishes itself in the static
 * application field and initialises storage and the core SDK. It then passes the channel and the
 * configured media keys to CSMediaUtil and starts the report center with the manifest app id.
 */
package com.cs.csgamesdk.application;

import android.app.Application;

import com.cs.csgamesdk.http.utils.AppUtil;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.CSMediaUtil;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.MMKVUtil;
import com.cs.csgamesdk.util.OaIdUtils;
import com.lib.csmaster.sdk.CsGameSoRefl;
import com.cs.report.center.ReportCenterManager;
import com.cs.verificationcode2.api.CaptchaDialogManager;

import java.util.HashMap;

public class CSApplication extends Application {
    public static Application application;
    @Override
    public void onCreate() {
        super.onCreate();
        OaIdUtils.initApplication(this);
        application = this;
        MMKVUtil.init(this);
        CSGameSDK.defaultSDK().initApplication(CSApplication.this);
        initApplication();
    }

    private void initApplication() {
        CsGameSoRefl.getInstance().init(this);
        // Each media key uses CommonUtil.getValueFromProAndManif with an empty default, so a key
        // missing from both sources is still present in the map, just blank.
        HashMap hashMap = new HashMap();
        hashMap.put("channel", CSGameSDK.defaultSDK().getChannel(this));
        hashMap.put("baidu_appid", CommonUtil.getValueFromProAndManif(this, "baidu_appid", ""));
        hashMap.put("baidu_secret_key", CommonUtil.getValueFromProAndManif(this, "baidu_secret_key", ""));
        hashMap.put("gismAppID", CommonUtil.getValueFromProAndManif(this, "gismAppID", ""));
        hashMap.put("gismAppName", CommonUtil.getValueFromProAndManif(this, "gismAppName", ""));
        CSMediaUtil.getInstance().initApplication(this, hashMap);
        // Concatenation turns the integer meta value into its decimal text, which start() takes as
        // a String.
        String appId = AppUtil.getMetaValueInt(this, "APPGAME_APPID") + "";
        // initloadlib is called on the same singleton before start.
        ReportCenterManager.getInstance().initloadlib(this);
        ReportCenterManager.getInstance().start(this, appId, "9377", "14", "3.0.0", CSGameSDK.defaultSDK().getChannel(this), false, null,false);
        CaptchaDialogManager.initEnv(14, 0);
    }
}
