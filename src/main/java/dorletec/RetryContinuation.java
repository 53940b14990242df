/*
 * Success step used after a session reset. It starts sk begin again on the failure handler's
 * KppCore and returns that call's result as the next step.
 */
package dorletec;

import app.kpp.async.SuccessContinuation;

public class RetryContinuation implements SuccessContinuation {
    public RetryContinuation(SkBeginFailureHandler failureHandler) {
        this.parent = failureHandler;
    }

    public final SkBeginFailureHandler parent;

    @Override
    public Object onSuccess(Object paramObject) throws Exception {
        Void result = (Void) paramObject;
        return this.parent.owner.startSkBegin();
    }
}
