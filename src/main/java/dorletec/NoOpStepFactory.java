/*
 * Each call to step builds a fresh AsyncResult around a new VoidSuccessTask that is given this
 * factory.
 */
package dorletec;

import app.kpp.async.AsyncResult;

/** Makes the steps of a chain that have nothing left to do: each succeeds at once. */
public class NoOpStepFactory {
    public AsyncResult<Void> step() {
        return new AsyncResult<>(new VoidSuccessTask(this));
    }
}
