/*
 * Sends the event captured by an EventKeyCallback through sendRequest with retry count 0, on the
 * executor thread that runs it.
 */
package com.cs.report.center;

/**
 * key 刷新完成后执行的数据上报任务
 */
class SendEventRunnable implements Runnable {
    private final EventKeyCallback callback;

    SendEventRunnable(EventKeyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.manager.sendRequest(callback.context, callback.eventId, callback.params, 0);
    }
}
