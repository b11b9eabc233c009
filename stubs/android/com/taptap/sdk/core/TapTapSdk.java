/*
 * Stand-in for TapTapSdk of the TapTap SDK (com.taptap.sdk.core, TapTap's game-store SDK; here its
 * event reporting): init records the options it is given, and logs the device login event unless the
 * event options disable that. The events go to TapTapEvent.events.
 */
package com.taptap.sdk.core;

import android.content.Context;

public class TapTapSdk {
    public static TapTapSdkOptions sdkOptions;
    public static TapTapEventOptions eventOptions;

    public static void init(Context context, TapTapSdkOptions sdkOptions, TapTapEventOptions eventOptions) {
        TapTapSdk.sdkOptions = sdkOptions;
        TapTapSdk.eventOptions = eventOptions;
        if (eventOptions == null || !eventOptions.disableAutoLogDeviceLogin) {
            TapTapEvent.logDeviceLoginEvent();
        }
    }
}
