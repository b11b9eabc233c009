/*
 * Callback for DownUtils downloads; every call arrives on DownUtils' background threads, not on
 * the UI thread.
 */
package com.cs.csgamesdk.util;

/**
 * Download progress and result: onSuccess with the bytes so far as text, then with the absolute
 * path of the finished file (it ends in ".apk"); onFaile when the download cannot be finished.
 */
public interface DownCallback {
    void onSuccess(String progressOrPath);

    void onFaile();
}
