/*
 * Keeps the SMS code button disabled and showing the seconds left on each tick, then re-enables it
 * with the text it had when the timer was built.
 */
package com.cs.csgamesdk.util;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;

/**
 * The SMS code button's resend countdown: disabled with the seconds left, then usable again with its
 * own text.
 */
public class AuthCodeTimer extends CountDownTimer {
    private final Button button;
    private final CharSequence text;

    public AuthCodeTimer(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        // The label is captured here, so the timer must be built before any countdown text is on
        // the button; an empty label falls back to the default.
        this.text = TextUtils.isEmpty(button.getText()) ? "获取验证码" : button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Adding 999 rounds up: 59,001 ms left shows 60s, and a tick never reads 0s.
        button.setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(text);
    }
}
