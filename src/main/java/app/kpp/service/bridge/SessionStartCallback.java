/*
 * Is chained as a SuccessContinuation, so it runs only on success and failures pass it by. It
 * returns null, so the next result succeeds once handleResult returns; a throw from handleResult
 * fails that result instead.
 */
package app.kpp.service.bridge;

import com.fennetix.kppsdkv2.service.KPPService;

import app.kpp.async.SuccessContinuation;
import kpp.callback.SessionResult;

/**
 * Runs when the authenticate chain succeeds and hands the outcome to KPPService.handleResult with
 * the caller's listener.
 */
public class SessionStartCallback implements SuccessContinuation<Void, Void> {
    public final KppServiceStub owner;
    public final SessionResult listener;

    public SessionStartCallback(KppServiceStub owner, SessionResult listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public Void onSuccess(Void aVoid) throws Exception {
        KPPService.handleResult(owner.service, listener);
        return null;
    }
}
