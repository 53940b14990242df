/*
 * Lets a synchronous InitStep run inside an AsyncResult chain.
 */
package app.kpp.async;

/** Runs an {@link InitStep} as a task: success when runInit returns, failure when it throws. */
public class InitStepTask implements AsyncResultTask<Void> {
    public final InitStep step;

    public InitStepTask(InitStep step) {
        this.step = step;
    }

    @Override
    public void execute(Completer<Void> completer) throws Exception {
        // A throw here skips onSuccess and reaches AsyncResult's constructor, which fails the
        // result.
        step.runInit();
        completer.onSuccess(null);
    }
}
