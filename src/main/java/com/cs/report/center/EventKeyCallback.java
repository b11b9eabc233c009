/*
 * Holds an event that sendEvent could not send without a valid key. Once KeyFetchTask reports a
 * new key, it queues a SendEventRunnable so the event goes out with retry count 0.
 */
package com.cs.report.center;

import android.content.Context;

import java.util.Map;

/**
 * 事件上报key请求回调，key刷新成功后执行网络请求。
 */
class EventKeyCallback implements ReportCenterManager.refreshCallback {
    final ReportCenterManager manager;
    final Context context;
    final String eventId;
    final Map params;
    EventKeyCallback(ReportCenterManager manager, Context context, String eventId, Map params) {
        this.manager = manager;
        this.context = context;
        this.eventId = eventId;
        this.params = params;
    }
    @Override
    public void onKeyRefreshed(String newKey) {
        manager.executor.execute(new SendEventRunnable(this));
    }
}
