/*
 * Lets a worker thread block until an async completer is settled. A success result is discarded,
 * and only a failure is kept so it can be rethrown.
 */
package app.task;

import java.util.concurrent.CountDownLatch;

import app.kpp.async.Completer;

/** A completer that a worker task waits on: await() returns once it is settled, and rethrows a failure. */
public class ErrorCallback<T> implements Completer<T> {
    private final CountDownLatch settled = new CountDownLatch(1);
    private volatile Exception error;

    @Override
    public void onSuccess(T result) {
        settled.countDown();
    }

    @Override
    public void onFailure(Exception e) {
        error = e;
        settled.countDown();
    }

    public void await() throws Exception {
        // Waits for the first onSuccess or onFailure. An interrupt ends the wait with
        // InterruptedException.
        settled.await();
        if (error != null) {
            throw error;
        }
    }
}
