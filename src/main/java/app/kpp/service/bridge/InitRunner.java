/*
 * Init action handed to the service task queue. Each execute wraps a new InitTask in an
 * InitStepTask-backed AsyncResult and sends its outcome to the given callback.
 */
package app.kpp.service.bridge;

import app.kpp.async.AsyncResult;
import app.kpp.async.InitAction;
import app.kpp.async.InitStepTask;
import app.kpp.async.VoidListener;

public class InitRunner implements InitAction {
    public final InitSequence sequence;

    public InitRunner(InitSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public void execute(VoidListener callback) {
        InitTask r = new InitTask(this, callback);
        AsyncResult<Void> op = new AsyncResult<>(new InitStepTask(r));
        op.onDone(callback);
    }
}
