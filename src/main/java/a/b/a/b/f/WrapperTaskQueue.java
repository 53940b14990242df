/*
 * Process-wide singleton whose single-thread executor runs tasks in submission order. Each run
 * executes the task and, when execute returns true, calls its listener on that thread.
 */
package a.b.a.b.f;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The wrapper's task queue: one task at a time, on its own thread. */
public class WrapperTaskQueue {
    private static final WrapperTaskQueue INSTANCE = new WrapperTaskQueue();
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static WrapperTaskQueue getInstance() {
        return INSTANCE;
    }

    public synchronized boolean addTask(final WrapperTask task, final a.b.a.b.a.TaskResult result) {
        if (task.resultListener == null) {
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (task.execute(result)) {
                    task.resultListener.onResult(result);
                }
            }
        });
        return true;
    }

    /** Drops the tasks not yet started. */
    public synchronized void clear() {
        // shutdownNow also interrupts a running task; later tasks go to the fresh executor, and
        // the listeners of dropped tasks are never called.
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }
}
