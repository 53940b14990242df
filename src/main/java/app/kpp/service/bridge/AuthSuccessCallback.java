/*
 * Continues a successful authentication step: onSuccess records the authenticator type's name on
 * the service, asks the app callback for a DKD certificate using the string it received, and
 * returns an AsyncResult that stays pending until DkdCertCallback settles it.
 */
package app.kpp.service.bridge;

import app.kpp.async.AsyncResult;
import app.kpp.async.SuccessContinuation;

import com.fennetix.kppsdkv2.service.KPPService;
import com.fennetix.uauth.UAuthApi;

public class AuthSuccessCallback implements SuccessContinuation<String, AsyncResult<?>> {
    public final UAuthApi.AuthenticatorType authType;
    public final KPPService service;

    public AuthSuccessCallback(KPPService kPPService, UAuthApi.AuthenticatorType authenticatorType) {
        this.service = kPPService;
        this.authType = authenticatorType;
    }

    @Override // kpp.core.task.SuccessContinuation
    public AsyncResult<?> onSuccess(String str) throws Exception {
        AsyncResult<?> asyncResult = new AsyncResult<>();
        // The type is stored before the request because DkdCertCallback reads it to build its JSON
        // keys and to pick the certificate to remove.
        KPPService.setAuthType(this.service, this.authType.name());
        this.service.kppLog.logDebugMessage(KPPService.TAG, "Waiting for App get DKD cert");
        KPPService.getCallback(this.service).requestDkdCert(str, new DkdCertCallback(this, asyncResult));
        return asyncResult;
    }
}
