/*
 * Each tick appends the seconds left, rounded up, to the button's captured text. At the end it
 * restores that text and clicks the button, but only if the button is still attached to a window.
 */
package com.cs.csgamesdk.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on a button (its text plus the seconds left) and then clicks it, so the dialog it
 * belongs to closes by itself. A button whose dialog has already closed is not clicked.
 */
public class ButtonTimer extends CountDownTimer {
    private final Button button;
    private final CharSequence text;

    public ButtonTimer(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        // Captured once, so every tick builds from the original label: "OK" becomes "OK(3s)",
        // never a growing string.
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setText(text + "(" + (millisUntilFinished + 999) / 1000 + "s)");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        // A button whose dialog is already gone is left unclicked, so its click handler never runs
        // against a closed dialog.
        if (button.isAttachedToWindow()) {
            button.performClick();
        }
    }
}
