package app.cache.timeout;

public class TimeoutTask implements Runnable {
    public final TimeoutTimer timer;

    public TimeoutTask(final TimeoutTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        // the timer may have been cancelled after this task was posted
        synchronized (timer) {
            if (timer.cancelled) {
                // timeout task already cancelled, remove from handler
                timer.handler.removeCallbacks(timer.timeoutTask);
                return;
            }
            final long currentTimeMillis = System.currentTimeMillis();
            // A restart moves lastStartTime forward, so an earlier post that fires now finds less
            // than timeoutMillis elapsed and leaves the run to the newer post.
            if (currentTimeMillis - timer.lastStartTime < timer.timeoutMillis) {
                // restarted since this post, the timeout has not elapsed yet
                return;
            }
            // mark it cancelled so later firings exit immediately
            timer.cancelled = true;
        }
        // Runs outside the lock, so the task does not hold the timer's monitor while it executes.
        timer.task.run();
    }
}
