package com.cs.csgamesdk.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.cs.csgamesdk.util.CommonUtil;

/**
 * The platform SDK's facade.
 */
public class CSGameSDK {
    private static CSGameSDK instance;
    private String channel;

    public static synchronized CSGameSDK defaultSDK() {
        if (instance == null) {
            instance = new CSGameSDK();
        }
        return instance;
    }

    /**
     * Application-level set-up, before any Activity: reads the channel for the report centre and
     * the media channels.
     */
    public void initApplication(Application application) {
        channel = null;
        getChannel(application);
    }

    /**
     * The channel ("referer"): sdk.properties key referer, else the manifest meta-data of that name.
     */
    public String getChannel(Context context) {
        if (TextUtils.isEmpty(channel)) {
            channel = CommonUtil.getValueFromProAndManif(context, "referer", "");
        }
        return channel;
    }
}
