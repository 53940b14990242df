/*
 * Passed to AsyncResult.then; a throw from it fails the next result.
 */
package app.kpp.async;

/** Runs after a failure; a returned AsyncResult is waited for before the chain goes on. */
public interface FailureContinuation<R> {
    R onFailure(Exception e) throws Exception;
}
