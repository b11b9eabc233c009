/*
 * Receives the new key after the server replied with code 1 or 401 and queues a
 * SuccessRetryRunnable on the manager's executor.
 */
package com.cs.report.center;

/**
 * 成功回调重试回调，key刷新成功后切换线程执行重试请求。
 */
class SuccessRetryCallback implements ReportCenterManager.refreshCallback {
    final RequestListener listener;
    SuccessRetryCallback(RequestListener listener) {
        this.listener = listener;
    }
    @Override
    public void onKeyRefreshed(String newKey) {
        listener.manager.executor.execute(new SuccessRetryRunnable(this));
    }

}
