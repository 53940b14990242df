/*
 * A small promise. settle records the first outcome under the lock and hands it to every queued
 * completer. pipeTo either queues a completer or delivers to it at once. then chains a new
 * AsyncResult whose outcome comes from a continuation. follow lets a continuation return either a
 * plain value or another AsyncResult to wait on. The many then and continue methods are aliases of
 * these two forms.
 */
package app.kpp.async;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an asynchronous step: settled once, with a value or an exception. Waiting
 * completers and continuations run on the thread that settles it (at once if it already is).
 * A continuation that returns an AsyncResult makes the next step wait for that result.
 */
public class AsyncResult<T> implements Completer<T> {
    /**
     * Holds the completers queued before settling; it is emptied when they are handed out.
     */
    private final List<Completer<? super T>> waiters = new ArrayList<>();
    /**
     * Read and written under this object's lock in settle and pipeTo.
     */
    private boolean done;
    private T result;
    private Exception error;

    public AsyncResult() {
    }

    /** Runs the task now; a task that throws fails this result. */
    public AsyncResult(AsyncResultTask<T> task) {
        // The task runs synchronously here. A task that settles and then throws keeps its first
        // outcome, because settle ignores later calls.
        try {
            task.execute(this);
        } catch (Exception e) {
            setError(e);
        }
    }

    public static <T> AsyncResult<T> of(T value) {
        AsyncResult<T> r = new AsyncResult<>();
        r.setResult(value);
        return r;
    }

    public static <T> AsyncResult<T> forResult(T value) {
        return of(value);
    }

    public static <T> AsyncResult<T> forError(Exception e) {
        AsyncResult<T> r = new AsyncResult<>();
        r.setError(e);
        return r;
    }

    public void setResult(T value) {
        settle(value, null);
    }

    public void setError(Exception e) {
        settle(null, e);
    }

    @Override
    public void onSuccess(T value) {
        setResult(value);
    }

    @Override
    public void onFailure(Exception e) {
        setError(e);
    }

    private void settle(T value, Exception e) {
        List<Completer<? super T>> ready;
        synchronized (this) {
            // Only the first settle counts; later results or errors are dropped silently.
            if (done) {
                return;
            }
            done = true;
            result = value;
            error = e;
            // Waiters are copied and cleared under the lock and run outside it. A concurrent
            // pipeTo therefore either was queued before the copy or sees done and delivers for
            // itself, so each completer gets the outcome exactly once.
            ready = new ArrayList<>(waiters);
            waiters.clear();
        }
        for (Completer<? super T> c : ready) {
            deliver(c);
        }
    }

    private void deliver(Completer<? super T> c) {
        // The outcome is told apart only by a non-null error, so setError(null) delivers
        // onSuccess(null).
        if (error != null) {
            c.onFailure(error);
        } else {
            c.onSuccess(result);
        }
    }

    public void pipeTo(Completer<? super T> completer) {
        synchronized (this) {
            if (!done) {
                waiters.add(completer);
                return;
            }
        }
        deliver(completer);
    }

    public void onFinish(Completer<? super T> completer) {
        pipeTo(completer);
    }

    @SuppressWarnings("unchecked")
    private void follow(Object value) {
        // A returned AsyncResult is followed by piping its outcome into this one, so a
        // continuation returning forError(x) fails next with x. Any other value, null included,
        // becomes the result.
        if (value instanceof AsyncResult) {
            ((AsyncResult<T>) value).pipeTo(this);
        } else {
            setResult((T) value);
        }
    }

    public <R> AsyncResult<R> then(final SuccessContinuation<? super T, ?> success,
                                   final FailureContinuation<?> failure) {
        final AsyncResult<R> next = new AsyncResult<>();
        pipeTo(new Completer<T>() {
            @Override
            public void onSuccess(T value) {
                try {
                    // A continuation that throws fails next instead of escaping into the thread
                    // that settles this result.
                    next.follow(success.onSuccess(value));
                } catch (Exception e) {
                    next.setError(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Without a failure continuation the error passes on unchanged, so a chain skips
                // ahead to its first step that handles failures.
                if (failure == null) {
                    next.setError(e);
                    return;
                }
                try {
                    next.follow(failure.onFailure(e));
                } catch (Exception x) {
                    next.setError(x);
                }
            }
        });
        return next;
    }

    public <R> AsyncResult<R> then(SuccessContinuation<? super T, ?> success) {
        return then(success, null);
    }

    public <R> AsyncResult<R> thenTask(SuccessContinuation<? super T, ?> success) {
        return then(success, null);
    }

    public <R> AsyncResult<R> continueWith(SuccessContinuation<? super T, ?> success) {
        return then(success, null);
    }

    public <R> AsyncResult<R> continueWith(SuccessContinuation<? super T, ?> success,
                                           FailureContinuation<?> failure) {
        return then(success, failure);
    }

    public <R> AsyncResult<R> continueOnSuccess(SuccessContinuation<? super T, ?> success) {
        return then(success, null);
    }

    public <R> AsyncResult<R> continueOnSuccessTask(SuccessContinuation<? super T, ?> success) {
        return then(success, null);
    }

    public void then(final VoidListener listener) {
        pipeTo(new Completer<T>() {
            @Override
            public void onSuccess(T value) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }
        });
    }

    public void onDone(VoidListener listener) {
        then(listener);
    }
}
