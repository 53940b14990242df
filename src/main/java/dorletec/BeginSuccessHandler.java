package dorletec;

import app.kpp.async.SuccessContinuation;

/** The car answered SK begin: the SK end exchange follows. */
public class BeginSuccessHandler implements SuccessContinuation<byte[], Object> {
    public final SkProbeTask2 task;

    public BeginSuccessHandler(SkProbeTask2 task) {
        this.task = task;
    }

    @Override
    public Object onSuccess(byte[] carBegin) throws Exception {
        return task.operationManager.sendSkEnd(carBegin);
    }
}
