/*
 * Callback pair that the request path reports to, either success or an error with its cause.
 */
package com.cs.imageloader;

import com.cs.imageloader.exception.ImageLoadException;

public interface ImageLoaderListener {

    void onSuccess();

    void onError(ImageLoadException exception);
}
