package app.async;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an asynchronous call. It settles once, with a value or an error, and hands the
 * outcome on to every completer piped to it, before or after it settles.
 */
public class AsyncResult<T> implements Completer<T> {
    private final List<Completer<? super T>> waiting = new ArrayList<>();
    private boolean settled;
    private T result;
    private Exception error;

    public static <T> AsyncResult<T> failed(Exception error) {
        AsyncResult<T> failed = new AsyncResult<>();
        failed.onFailure(error);
        return failed;
    }

    @Override
    public void onSuccess(T value) {
        settle(value, null);
    }

    @Override
    public void onFailure(Exception failure) {
        settle(null, failure);
    }

    public void pipeTo(Completer<? super T> completer) {
        synchronized (this) {
            if (!settled) {
                waiting.add(completer);
                return;
            }
        }
        deliver(completer);
    }

    private void settle(T value, Exception failure) {
        List<Completer<? super T>> toCall;
        synchronized (this) {
            if (settled) {
                return;
            }
            settled = true;
            result = value;
            error = failure;
            toCall = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Completer<? super T> completer : toCall) {
            deliver(completer);
        }
    }

    private void deliver(Completer<? super T> completer) {
        if (error != null) {
            completer.onFailure(error);
        } else {
            completer.onSuccess(result);
        }
    }
}
