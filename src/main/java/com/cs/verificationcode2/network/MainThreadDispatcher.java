/*
 * A static helper that cannot be instantiated and makes sure a task runs on the main thread.
 */
package com.cs.verificationcode2.network;

import android.os.Handler;
import android.os.Looper;

final class MainThreadDispatcher {
    private MainThreadDispatcher() {
    }

    /**
     * Runs inline when already on the main thread, else posts to it.
     */
    static void runOnMainThread(Runnable task) {
        // Comparing loopers tells whether the caller is on the main thread. Running inline there
        // keeps the task in order with the caller's own code.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // A new handler is made for each call, and the posted task runs only after the caller
            // has returned.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
