/*
 * run calls perform and prints any exception instead of letting it reach the worker thread.
 */
package app.kpp.async;

/** A unit of work posted to a worker. */
public abstract class WorkerTask implements Runnable {
    public abstract void perform() throws Exception;

    @Override
    public void run() {
        try {
            perform();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
