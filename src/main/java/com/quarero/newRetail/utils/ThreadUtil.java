/*
 * Moves work between threads: runOnUIThread targets the main looper through one shared Handler,
 * and runOnSubThread hands work to an unbounded cached pool that reuses idle threads.
 */
package com.quarero.newRetail.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    /** Runs at once on the main thread, or posts there from another thread. */
    public static void runOnUIThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the task has finished when the call returns; from any other
            // thread it has only been queued.
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void runOnSubThread(Runnable task) {
        WORKERS.execute(task);
    }
}
