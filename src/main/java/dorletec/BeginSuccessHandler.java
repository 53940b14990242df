/*
 * Chains the SK end step onto SK begin: the car's begin bytes go unchanged to sendSkEnd, and its
 * return value becomes this continuation's result.
 */
package dorletec;

import app.kpp.async.SuccessContinuation;

/** The car answered SK begin: the SK end exchange follows. */
public class BeginSuccessHandler implements SuccessContinuation<byte[], Object> {
    public final SkBeginTask task;

    public BeginSuccessHandler(SkBeginTask task) {
        this.task = task;
    }

    @Override
    public Object onSuccess(byte[] carBegin) throws Exception {
        return task.operationManager.sendSkEnd(carBegin);
    }
}
