/*
 * The init outcome, where each branch is given a code and a message.
 */
package com.cs.master.callback;

public interface CSMasterInitCallBack {
    void onInitSucces(int code, String msg);

    void onInitFail(int code, String msg);
}
