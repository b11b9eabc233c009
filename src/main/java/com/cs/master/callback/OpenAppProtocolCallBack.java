/*
 * Two answers with no arguments: agree or disagree.
 */
package com.cs.master.callback;

/**
 * Handed to CSMasterBaseSDK.showGuideProtocolDialog; hears the user's answer in the guide dialog.
 */
public interface OpenAppProtocolCallBack {
    void onAgree();
    void onDisagree();
}
