/*
 * The success branch that OperateCallback chains onto startSecureOp. It returns null, so the chain
 * ends in success.
 */
package app.kpp.service.core;

import app.kpp.async.SuccessContinuation;
import dorletec.KppCore;
import kpp.callback.RemoteCarOperationCallback;

/** An operation's answer: clears the busy flag and hands the car's bytes to the caller. */
public class SecureSessionSuccess implements SuccessContinuation<Object, Void> {
    public final KppCore core;
    public final RemoteCarOperationCallback callback;

    public SecureSessionSuccess(KppCore core, RemoteCarOperationCallback callback) {
        this.core = core;
        this.callback = callback;
    }

    @Override
    public Void onSuccess(Object result) throws Exception {
        core.state.setHasOperation(false);
        // The result must be a byte array. Anything else throws a ClassCastException, which
        // AsyncResult.then turns into a failed next result, after the flag has already been
        // cleared.
        callback.onReceive((byte[]) result);
        return null;
    }
}
