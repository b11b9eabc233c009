/*
 * Keeps per-activity lists of destroy listeners and calls them when the application reports that
 * activity destroyed, using application-wide lifecycle callbacks, so register must have been
 * called for any listener to fire. The map entry is removed before its listeners run, so a list
 * fires at most once and the map holds no reference to the activity afterwards. All other
 * lifecycle events are ignored.
 */
package com.cs.imageloader.engine;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 轻量级 Activity 生命周期监听器。
 * 不生成 Fragment，不添加"隐形 UI"，仅监听 Application 级别的 Activity 生命周期。
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Activity -> 销毁监听列表；列表本身通过 synchronized 保护。
     */
    private final Map<Activity, List<DestroyListener>> listeners = new ConcurrentHashMap<>();
    private volatile boolean registered = false;

    public void register(Application app) {
        // The volatile flag keeps repeated calls from registering this tracker with the
        // application twice.
        if (!registered) {
            registered = true;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * 添加 Activity 销毁监听。
     */
    public void addDestroyListener(Activity activity, DestroyListener listener) {
        // A null activity or listener is ignored; listeners are appended, so adding the same one
        // twice makes it fire twice.
        if (activity == null || listener == null) return;
        List<DestroyListener> list = listeners.get(activity);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(activity, list);
        }
        synchronized (list) {
            list.add(listener);
        }
    }

    /**
     * 移除 Activity 销毁监听。
     */
    public void removeDestroyListener(Activity activity, DestroyListener listener) {
        if (activity == null) return;
        List<DestroyListener> list = listeners.get(activity);
        if (list != null) {
            synchronized (list) {
                list.remove(listener);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Listeners run while the list's lock is held, on the thread that delivers lifecycle
        // callbacks.
        List<DestroyListener> list = listeners.remove(activity);
        if (list != null) {
            synchronized (list) {
                for (DestroyListener l : list) {
                    l.onActivityDestroyed(activity);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    public interface DestroyListener {
        void onActivityDestroyed(Activity activity);
    }
}
