package dorletec;

import kpp.callback.CarOperationCallback2;

/** An operation in flight: the engine and the caller's callback. */
public class OperationContext {
    public final KppCore core;
    public final CarOperationCallback2 callback;

    public OperationContext(KppCore core, CarOperationCallback2 callback) {
        this.core = core;
        this.callback = callback;
    }
}
