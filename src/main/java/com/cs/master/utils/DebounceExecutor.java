/*
 * Coalesces frequent sub-user info submissions so that at most one value is delivered per
 * interval. submit only overwrites the latest value and callback. A single-threaded scheduler
 * wakes every intervalMillis, takes and clears the pending value, and posts the callback to the
 * main thread. The first call to init or getInstance creates the process-wide instance, so
 * interval arguments passed to later calls are ignored. onPause and onResume stop and restart the
 * periodic task, and release shuts the scheduler down for good.
 */
package com.cs.master.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cs.master.api.CSMasterBaseSDK;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DebounceExecutor {
    /**
     * Volatile so that the double-checked locking in init and getInstance hands other threads a
     * fully built instance.
     */
    private static volatile DebounceExecutor instance;
    private final String TAG = "Master_DebounceExecutor";

    private final ScheduledExecutorService scheduler;
    private final Handler mainHandler;
    private final long intervalMillis;
    private final Context appContext;

    /**
     * Only the newest submission is kept, and values submitted between two ticks are dropped.
     * Volatile because callers write it while the scheduler thread reads and clears it.
     */
    private volatile CSMasterPlatformSubUserInfo latestValue;
    private DebounceCallback callback;
    private ScheduledFuture<?> future;

    private DebounceExecutor(Context context, long intervalMillis) {
        this.intervalMillis = intervalMillis;
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Keeping the application context rather than the passed activity stops the singleton from
        // holding on to an activity.
        this.appContext = context.getApplicationContext();
        startLoop();
    }

    public static void init(Context context, long intervalMillis) {
        if (instance == null) {
            synchronized (DebounceExecutor.class) {
                if (instance == null) {
                    instance = new DebounceExecutor(context, intervalMillis);
                }
            }
        }
    }

    public static DebounceExecutor getInstance() {
        if (instance == null) {
            synchronized (DebounceExecutor.class) {
                if (instance == null) {
                    // Used when init was never called: it takes the SDK's current activity, or the
                    // application if there is none, and a 5000 ms interval.
                    instance = new DebounceExecutor(CSMasterBaseSDK.mActivity != null ? CSMasterBaseSDK.mActivity : CSMasterBaseSDK.application, 5000);
                }
            }
        }
        return instance;
    }

    public void submit(CSMasterPlatformSubUserInfo value, DebounceCallback cb) {
        this.latestValue = value;
        this.callback = cb;
    }

    // 按固定间隔取出最近一次提交的值，并在主线程回调
    private void startLoop() {
        future = scheduler.scheduleWithFixedDelay(() -> {
            // The field is read once into a local, so the null check and the posted lambda both
            // see the same value even if submit runs at the same time.
            CSMasterPlatformSubUserInfo value = latestValue;
            if (value != null && callback != null) {
                // Clearing before posting delivers each value once. Example with 5000 ms: the
                // first tick runs at 0, and submits at 1 s and 3 s deliver only the 3 s value, at
                // the 5 s tick.
                latestValue = null;
                mainHandler.post(() -> callback.onExecute(appContext, value));
            }
        }, 0, intervalMillis, TimeUnit.MILLISECONDS);
    }

    public void onPause() {
        if (future != null) {
            // cancel(true) may interrupt a tick that is running. Setting future to null tells
            // onResume that it must schedule again.
            future.cancel(true);
            future = null;
        }
    }

    public void onResume() {
        if (future == null || future.isCancelled()) {
            startLoop();
        }
    }

    public void release() {
        Log.e(TAG, "------release------");
        // Clearing instance makes a later getInstance build a new executor. This object's
        // scheduler is shut down below, so it cannot be resumed.
        if (instance != null) {
            instance = null;
        }
        if (future != null) {
            future.cancel(true);
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    public interface DebounceCallback {
        void onExecute(Context context, CSMasterPlatformSubUserInfo value);
    }
}
