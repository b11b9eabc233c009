/*
 * Success carries a status code and a typed value; onCancel carries nothing.
 */
package com.cs.master.callback;

public interface CSMasterTypeCallBack<T> {
    void onSuccess(int statueCode, T value);

    void onCancel();
}
