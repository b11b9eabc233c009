/*
 * Reports its outcome as a single int code, with no message.
 */
package com.cs.master.callback;

/**
 * code 1: the web pay page was opened; 2: it was not.
 */
public interface CSMasterTriggerCallBack {
    void onFinish(int code);
}
