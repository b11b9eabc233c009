/*
 * Receives the one-key login init result, passed through unchanged from the ShanYan listener.
 */
package com.cs.csgamesdk.util;

/**
 * The one-key login service's answer to OneKeyUtil.init; 1022 means it is ready.
 */
public interface OneKeyInitCallBack {
    void onInit(int code, String result);
}
