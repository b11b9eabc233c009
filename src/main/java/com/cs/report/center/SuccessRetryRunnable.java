/*
 * Re-sends the rejected event from its listener's original params with retryCount one higher, so
 * the payload is rebuilt with the refreshed apiKey and fresh timestamps.
 */
package com.cs.report.center;

/**
 * 成功回调重试任务，在 key 刷新后重新上报请求。
 */
class SuccessRetryRunnable implements Runnable {
    private final SuccessRetryCallback callback;
    SuccessRetryRunnable(SuccessRetryCallback callback) {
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
