/*
 * AsyncResult implements it and also queues instances of it to receive its outcome.
 */
package app.kpp.async;

/** Receives the one outcome of an asynchronous step. */
public interface Completer<T> {
    void onSuccess(T result);

    void onFailure(Exception e);
}
