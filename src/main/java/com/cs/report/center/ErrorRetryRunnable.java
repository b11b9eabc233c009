/*
 * Re-sends the event held by the failed request's listener through sendRequest. It passes the
 * original params rather than the built payload, so the request is rebuilt with the refreshed
 * apiKey.
 */
package com.cs.report.center;

/**
 * 错误回调重试任务，在 key 刷新后重新上报请求。
 */
class ErrorRetryRunnable implements Runnable {
    private final ErrorRetryCallback callback;
    ErrorRetryRunnable(ErrorRetryCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        RequestListener listener = callback.listener;
        listener.manager.sendRequest(
                listener.context,
                listener.eventId,
                listener.params,
                listener.retryCount + 1
        );
    }
}
