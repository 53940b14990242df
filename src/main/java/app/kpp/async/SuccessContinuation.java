/*
 * Passed to AsyncResult.then; a throw from it fails the next result.
 */
package app.kpp.async;

/** Runs after a success; a returned AsyncResult is waited for before the chain goes on. */
public interface SuccessContinuation<T, R> {
    R onSuccess(T result) throws Exception;
}
