/*
 * Batches submitted maps so that at most one is handed to a callback per interval, and only the
 * most recent one. A single background thread polls the held map every intervalMillis, starting
 * right after construction, and when both a map and a callback are set it clears the map and posts
 * the callback to the main thread with the application context. submit only replaces the held map
 * and callback; onPause and onResume stop and restart polling, and release drops the shared
 * instance and stops its thread.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cs.csgamesdk.sdk.CSGameSDK;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class DebounceExecutor {
    private static final String TAG = DebounceExecutor.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in init and getInstance never hands out a half-built
     * instance.
     */
    private static volatile DebounceExecutor instance;

    private final long intervalMillis;
    private final Context appContext;
    private final ScheduledExecutorService scheduler;
    private final Handler mainHandler;

    /**
     * Holds only the newest map: with a 5000 ms interval, maps submitted 1 s and 3 s after a tick
     * produce a single delivery, of the 3 s map.
     */
    private final AtomicReference<Map<String, Object>> latestValue = new AtomicReference<>();
    private DebounceCallback callback;

    private ScheduledFuture<?> future;

    /**
     * 初始化方法
     * @param context 上下文
     * @param intervalMillis 默认间隔时间（毫秒）
     */
    public static void init(Context context, long intervalMillis) {
        // Only the first creation fixes context and interval; once an instance exists, including
        // one made by getInstance, later init calls are ignored.
        if (instance == null) {
            synchronized (DebounceExecutor.class) {
                if (instance == null) {
                    instance = new DebounceExecutor(context, intervalMillis);
                }
            }
        }
    }

    /**
     * 获取单例实例
     * @return DebounceExecutor实例
     */
    public static DebounceExecutor getInstance() {
        if (instance == null) {
            synchronized (DebounceExecutor.class) {
                if (instance == null) {
                    // Without a prior init this uses CSGameSDK.mContext and 5000 ms; that context
                    // must be non-null because the constructor calls getApplicationContext on it.
                    instance = new DebounceExecutor(CSGameSDK.mContext, 5000);
                }
            }
        }
        return instance;
    }

    private DebounceExecutor(Context context, long intervalMillis) {
        this.intervalMillis = intervalMillis;
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.appContext = context.getApplicationContext();
        // Polling begins at once, with no initial delay.
        startLoop();
    }

    /**
     * 提交一个值，使用内部配置的间隔时间
     * @param value 要提交的值
     */
    public void submit(Map<String, Object> value, final DebounceCallback callback) {
        this.latestValue.set(value);
        // The callback is shared, so each submit replaces it for whatever map is delivered next.
        this.callback = callback;
    }

    /**
     * 供外部调用的回调接口
     */
    public interface DebounceCallback {
        void onExecute(Context context, Map<String, Object> value);
    }

    private void startLoop() {
        // Fixed delay counts from the end of one tick, so ticks never overlap on the single
        // thread.
        future = scheduler.scheduleWithFixedDelay(() -> {
            Map<String, Object> toSend = latestValue.get();
            if (toSend != null && callback != null) {
                // Cleared before posting so the same map is not delivered again on the next tick;
                // a map submitted since the read is kept for the next tick.
                latestValue.compareAndSet(toSend, null);

                // The callback field is read when this posted task runs on the main thread, not
                // when it was queued.
                mainHandler.post(() -> callback.onExecute(appContext, toSend));
            }
        }, 0, intervalMillis, TimeUnit.MILLISECONDS);
    }

    /** 暂停轮询 */
    public void onPause(){
        if (future != null) {
            // Passing true interrupts a running tick; a map not yet taken stays held and goes out
            // after onResume.
            future.cancel(true);
            future = null;
        }
    }

    /** 恢复轮询 */
    public void onResume() {
        if (future == null || future.isCancelled()) {
            // The new loop has zero initial delay, so a held map is delivered on its first tick.
            startLoop();
        }
    }

    public void release() {
        Log.e(TAG, "------release------");

        // 清空单例引用
        if (instance != null) {
            // Later getInstance calls build a fresh executor; this object stays shut down.
            instance = null;
        }

        // 清空内部变量
        if (future != null){
            future.cancel(true);
        }

        if (scheduler != null) {
            // After shutdownNow this scheduler rejects new work, so onResume on a released object
            // throws RejectedExecutionException.
            scheduler.shutdownNow(); // 尝试立即中断所有任务
        }
    }
}
