/*
 * Callback through which a media channel reports its init result as a code and message.
 */
package com.cs.csgamesdk.util;

/**
 * A media channel's answer to IMediaChannel.init(Context, T, IMediaCallback).
 */
public interface IMediaCallback {
    void onResult(int code, String msg);
}
