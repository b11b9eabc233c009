/*
 * Receives the outcome of a shown captcha: a validate value, a failure message, or a cancellation.
 */
package com.cs.verificationcode2.api;

public interface CaptchaCallback {
    void onSuccess(String validateValue);

    void onFailure(String msg);

    void onCancel();
}
