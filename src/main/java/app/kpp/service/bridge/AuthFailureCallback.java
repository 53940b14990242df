/*
 * Failure step of the authenticate chain: any exception from readying the authenticator is
 * wrapped, with the original as its cause, in a KPPException with code 1001001 and sent to the
 * session listener.
 */
package app.kpp.service.bridge;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import app.kpp.async.FailureContinuation;
import kpp.callback.SessionResult;

public class AuthFailureCallback implements FailureContinuation<Void> {
    public final SessionResult listener;

    public AuthFailureCallback(KppServiceStub owner, SessionResult listener) {
        this.listener = listener;
    }

    @Override
    public Void onFailure(Exception e) throws Exception {
        listener.onError(new KPPException(
                1001001,
                "Set uauth api failed",
                e
        ));

        return null;
    }
}
