/*
 * Generic asynchronous result: parsed data on success, or a failure message.
 */
package com.cs.verificationcode2.network;

public interface ApiCallback<T> {
    void onSuccess(T data);

    void onFailure(String message);
}
