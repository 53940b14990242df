package app.async;

/**
 * Receives the outcome of an asynchronous call: a value or an error.
 */
public interface Completer<T> {
    void onSuccess(T result);

    void onFailure(Exception error);
}
