package com.cs.master.callback;

/**
 * Handed to CSMasterBaseSDK.showGuideProtocolDialog; no member of it is called anywhere.
 */
public interface OpenAppProtocolCallBack {
}
