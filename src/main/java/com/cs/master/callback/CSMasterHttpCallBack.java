/*
 * The response arrives as one string; onCancel carries no detail.
 */
package com.cs.master.callback;

public interface CSMasterHttpCallBack {
    void onResponse(String response);

    void onCancel();
}
