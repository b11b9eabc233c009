/*
 * A single-method interface, so a lambda or an anonymous class can supply it.
 */
package com.cs.master.api;

import android.graphics.Bitmap;

/**
 * Supplied by the game through setScreenCapturer: returns a picture of the current screen.
 */
public interface CSScreenCapturer {
    Bitmap caputureImage();
}
