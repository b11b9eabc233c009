/*
 * The result is a single int code, with no message.
 */
package com.cs.master.callback;

/**
 * code 1: the switch-login dialog was shown; 2: it was not.
 */
public interface CSMasterSwitchLoginCallBack {
    void onSwitchLogin(int code);
}
