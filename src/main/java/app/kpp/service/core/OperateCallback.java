/*
 * Completer for the step that builds the session. On success it starts core.startSecureOp with the
 * operation bytes and chains SecureSessionSuccess and SecureSessionFailure onto it. On failure it
 * goes straight to SecureSessionFailure, so both paths clear the busy flag and report through the
 * same callback.
 */
package app.kpp.service.core;

import app.kpp.async.Completer;
import dorletec.KppCore;
import kpp.callback.RemoteCarOperationCallback;

/** Once the operation's secure session is built, sends the operation; else reports the failure. */
public class OperateCallback implements Completer<Void> {
    public final KppCore core;
    public final byte[] data;
    public final RemoteCarOperationCallback callback;

    public OperateCallback(KppCore core, byte[] data, RemoteCarOperationCallback callback) {
        this.core = core;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Void result) {
        core.startSecureOp(data).then(new SecureSessionSuccess(core, callback), new SecureSessionFailure(core, callback));
    }

    @Override
    public void onFailure(Exception e) {
        // Anything thrown while reporting is swallowed, so it never reaches the thread that
        // settles the session.
        try {
            new SecureSessionFailure(core, callback).onFailure(e);
        } catch (Exception ignored) {
        }
    }
}
