/*
 * Pairs the KppCore running an operation with the RemoteCarOperationCallback to notify; both
 * fields are final, so a context is fixed once built.
 */
package dorletec;

import kpp.callback.RemoteCarOperationCallback;

/** An operation in flight: the engine and the caller's callback. */
public class OperationContext {
    public final KppCore core;
    public final RemoteCarOperationCallback callback;

    public OperationContext(KppCore core, RemoteCarOperationCallback callback) {
        this.core = core;
        this.callback = callback;
    }
}
