/*
 * Carries one event's fields, set once in the constructor and read directly as public finals.
 */
package com.cs.report.center;

/**
 * 一条上报事件：行为 id、事件名（去重键与 common[eid]）、行为值、注册来源、原因，以及是否采集设备标识。
 */
public class EventItem {
    public final int actionId;
    public final String eventName;
    public final int actionValue;
    public final String registerReferer;
    public final String reason;
    public final boolean collectDeviceIds;

    /**
     * Nothing is checked; null strings are stored as given.
     */
    public EventItem(int actionId, String eventName, int actionValue, String registerReferer, String reason, boolean collectDeviceIds) {
        this.actionId = actionId;
        this.eventName = eventName;
        this.actionValue = actionValue;
        this.registerReferer = registerReferer;
        this.reason = reason;
        this.collectDeviceIds = collectDeviceIds;
    }
}
