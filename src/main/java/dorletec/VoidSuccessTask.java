/*
 * Async step that does no work and completes at once with a null success result; the factory
 * argument is ignored.
 */
package dorletec;

import app.kpp.async.AsyncResultTask;
import app.kpp.async.Completer;

public class VoidSuccessTask implements AsyncResultTask<Void> {
    public VoidSuccessTask(NoOpStepFactory factory) {
    }

    @Override
    public void execute(Completer<Void> completer) throws Exception {
        completer.onSuccess((Void) null);
    }
}
