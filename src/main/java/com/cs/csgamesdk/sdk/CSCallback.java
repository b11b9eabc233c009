/*
 * Result contract used for login, pay, quit and device id: onSuccess carries a code with typed
 * data, and onFailure carries nothing.
 */
package com.cs.csgamesdk.sdk;

/**
 * A platform result handed back to its caller (login, pay, quit, device id).
 */
public interface CSCallback<T> {
    void onSuccess(int code, T data);

    void onFailure();
}
