/*
 * Runs as the failure branch after startSecureOp and is also called from OperateCallback. It
 * returns null, so the next result succeeds and the failure ends here.
 */
package app.kpp.service.core;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import app.kpp.async.FailureContinuation;
import dorletec.KppCore;
import kpp.callback.RemoteCarOperationCallback;

/** A failed operation: clears the busy flag; anything but a KPPException becomes 9002003. */
public class SecureSessionFailure implements FailureContinuation<Void> {
    public final KppCore core;
    public final RemoteCarOperationCallback callback;

    public SecureSessionFailure(KppCore core, RemoteCarOperationCallback callback) {
        this.core = core;
        this.callback = callback;
    }

    @Override
    public Void onFailure(Exception e) throws Exception {
        // The flag is cleared before the callback runs, so a callback that starts a new operation
        // already finds the core free.
        core.state.setHasOperation(false);
        callback.onError(e instanceof KPPException ? (KPPException) e : new KPPException(9002003, "Operate failed"));
        return null;
    }
}
