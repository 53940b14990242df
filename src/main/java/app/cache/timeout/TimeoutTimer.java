package app.cache.timeout;

import app.kpp.async.AsyncResult;

import android.os.Handler;

/** Used to start/stop tasks with timeouts. */
public class TimeoutTimer {
    /**
     * Thread whose queue runs timeoutTask; start() posts to it and cancel() removes from it.
     */
    public final Handler handler;
    public AsyncResult<byte[]> dataCallback;
    /** Timeout of the task, default is 15s. */
    public int timeoutMillis = 15000;

    /** Set to true by cancel() or once the task has fired, and back to false by start(). */
    public boolean cancelled = false;
    /** Run once the timeout has elapsed. */
    public Runnable task;
    /** Time started the last task. */
    public long lastStartTime = System.currentTimeMillis();

    /** A wrapper of the task to check time on it's firing. */
    public final Runnable timeoutTask = new TimeoutTask(this);

    public TimeoutTimer(final Handler handler) {
        this.handler = handler;
    }

    /** Run task after timeoutMillis. */
    public synchronized void start() {
        lastStartTime = System.currentTimeMillis();
        cancelled = false;
        // Each start posts another copy of timeoutTask; the earlier copies still fire but return
        // early because lastStartTime has moved.
        handler.postDelayed(timeoutTask, timeoutMillis);
    }

    /** Release the timer once its session has its answer: the task will not run. */
    public void release() {
        cancel();
    }

    /** Cancel task. Can be called multiple times. */
    public synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacks(timeoutTask);
    }
}
