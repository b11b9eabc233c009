/*
 * Receives the ShanYan number pre-fetch result; OneKeyUtil passes the code and text through
 * unchanged.
 */
package com.cs.csgamesdk.util;

/**
 * The answer to OneKeyUtil.getPhoneInfo (the number pre-fetch); 1022 means the device has a number
 * for one-key login.
 */
public interface GetPhoneCallBack {
    void onGetPhoneInfo(int code, String result);
}
