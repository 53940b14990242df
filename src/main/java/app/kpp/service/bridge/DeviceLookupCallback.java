/*
 * When the prior step succeeds, starts the auth manager's DKD certificate request for the stored
 * name and returns that AsyncResult, so the chain waits for it.
 */
package app.kpp.service.bridge;

import com.fennetix.kppsdkv2.service.KPPService;

import app.kpp.async.AsyncResult;
import app.kpp.async.SuccessContinuation;

public class DeviceLookupCallback implements SuccessContinuation<Void, AsyncResult<Void>> {
    public final KPPService service;
    public final String name;

    public DeviceLookupCallback(KPPService service, String name) {
        this.service = service;
        this.name = name;
    }

    @Override
    public AsyncResult<Void> onSuccess(Void aVoid) throws Exception {
        return service.auth.requestDkdCert(name);
    }
}
