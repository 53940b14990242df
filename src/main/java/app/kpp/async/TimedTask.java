/*
 * run calls onTimeout and only prints any exception, so a failing timeout never reaches the
 * running thread. delayMs is only stored here.
 */
package app.kpp.async;

/** A task that runs {@link #onTimeout()} once its delay has passed. */
public abstract class TimedTask implements Runnable {
    public final long delayMs;

    public TimedTask(long delayMs) {
        this.delayMs = delayMs;
    }

    public abstract void onTimeout() throws Exception;

    @Override
    public void run() {
        try {
            onTimeout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
