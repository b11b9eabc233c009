/*
 * Stand-in for TapTapSdkOptions of the TapTap SDK (com.taptap.sdk.core): the app's client id and
 * token and its region (0 = mainland China), as TapTapSdk.init records them.
 */
package com.taptap.sdk.core;

public class TapTapSdkOptions {
    public final String clientId;
    public final String clientToken;
    public final int region;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
    }
}
