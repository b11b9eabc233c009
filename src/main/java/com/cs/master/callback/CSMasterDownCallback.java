package com.cs.master.callback;

/**
 * Download progress: the bytes so far as text, then the absolute path of the finished file.
 */
public interface CSMasterDownCallback {
    void onSuccess(String progressOrPath);
}
