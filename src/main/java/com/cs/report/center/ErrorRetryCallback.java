/*
 * Receives the new key after a send failed with HTTP 401 and queues one more send of that event on
 * the manager's executor, with the retry count raised by one.
 */
package com.cs.report.center;

import android.util.Log;

/**
 * 错误回调重试回调，key刷新成功后切换线程执行重试请求。
 */
class ErrorRetryCallback implements ReportCenterManager.refreshCallback {
    final RequestListener listener;
    ErrorRetryCallback(RequestListener listener) {
        this.listener = listener;
    }
    @Override
    public void onKeyRefreshed(String newKey) {
        Log.d("TrackingRP", "refreshKey success, retrying netLogic, retryCount=" + (listener.retryCount + 1));
        listener.manager.executor.execute(new ErrorRetryRunnable(this));
    }
}
