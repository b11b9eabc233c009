/*
 * Tracks, per cache key, the callbacks waiting on one in-flight load: the first enqueue for a key
 * returns true and should start the work, later ones return false, and complete hands every stored
 * callback the outcome and forgets the key. All methods synchronize on this object, so callbacks
 * run under that lock and must not block on another thread that needs it.
 */
package com.cs.imageloader.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求合并器。
 * 将 cacheKey 相同的多个请求进行合并，避免重复加载。
 *
 * <p>第一个请求发起实际加载，后续相同 key 的请求注册为回调，等待结果后统一分发。</p>
 */
public class RequestCoalescer {

    /**
     * 等待回调接口。
     */
    public interface CoalescedCallback {
        void onComplete(boolean success);
    }

    // key -> 等待该 key 加载完成的回调列表
    private final Map<String, List<CoalescedCallback>> pendingRequests = new HashMap<>();

    /**
     * 请求入队。
     * 如果已有相同 key 的加载任务在进行中，将 callback 加入等待列表。
     *
     * @return true 表示该 key 首次请求（需要实际发起加载），false 表示已有等待中的请求
     */
    public synchronized boolean enqueue(String cacheKey, CoalescedCallback callback) {
        List<CoalescedCallback> callbacks = pendingRequests.get(cacheKey);
        if (callbacks != null) {
            // 已有进行中的加载，加入等待列表
            callbacks.add(callback);
            return false;
        }
        // 首次请求
        callbacks = new ArrayList<>();
        // The first caller's own callback is stored too, so complete notifies it like any waiter.
        callbacks.add(callback);
        pendingRequests.put(cacheKey, callbacks);
        return true;
    }

    /**
     * 加载完成，通知所有等待的请求。
     */
    public synchronized void complete(String cacheKey, boolean success) {
        // The key is removed before notifying, so a callback that enqueues the same key again
        // starts a new load instead of joining this finished one.
        List<CoalescedCallback> callbacks = pendingRequests.remove(cacheKey);
        if (callbacks != null) {
            for (CoalescedCallback cb : callbacks) {
                cb.onComplete(success);
            }
        }
    }

    /**
     * 检查某个 key 是否有进行中的加载。
     */
    public synchronized boolean hasPending(String cacheKey) {
        return pendingRequests.containsKey(cacheKey);
    }

    /**
     * 移除等待中的请求（例如 View 被销毁时）。
     */
    public synchronized void remove(String cacheKey, CoalescedCallback callback) {
        List<CoalescedCallback> callbacks = pendingRequests.get(cacheKey);
        if (callbacks != null) {
            callbacks.remove(callback);
            // Dropping an emptied list lets the next enqueue for the key become the owner.
            if (callbacks.isEmpty()) {
                pendingRequests.remove(cacheKey);
            }
        }
    }
}
