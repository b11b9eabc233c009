/*
 * One onSuccess method carries both the progress text and the final path, so callers must tell the
 * two apart.
 */
package com.cs.master.callback;

/**
 * Download progress: the bytes so far as text, then the absolute path of the finished file;
 * onFailed when the download cannot be finished.
 */
public interface CSMasterDownCallback {
    void onSuccess(String progressOrPath);

    void onFailed();
}
