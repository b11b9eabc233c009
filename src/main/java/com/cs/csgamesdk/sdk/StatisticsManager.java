/*
 * Returns the referer and ad parameters straight from CSGameSDK.mGameParams, giving "" when the
 * params object or the value is null; the context argument is not read.
 */
package com.cs.csgamesdk.sdk;

import android.content.Context;

/**
 * The channel and ad parameters (JSON text) the login and register requests carry as referer_ex
 * and ad_param: the game parameters', "" when none.
 */
public class StatisticsManager {

    public static String getReferer(Context context) {
        // Both null cases collapse to "", so callers can put the result into a request map without
        // their own null check.
        return CSGameSDK.mGameParams == null || CSGameSDK.mGameParams.getReferer_param() == null ? "" : CSGameSDK.mGameParams.getReferer_param();
    }

    public static String getAdParam(Context context) {
        return CSGameSDK.mGameParams == null || CSGameSDK.mGameParams.getAd_param() == null ? "" : CSGameSDK.mGameParams.getAd_param();
    }
}
