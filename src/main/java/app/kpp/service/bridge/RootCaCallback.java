/*
 * Passes the app's answer to the root CA request into KPPService, which installs a certificate
 * list through installCertsOf. Every failure is only logged under KPPService.TAG, whether the
 * install throws or the app reports a warning or error.
 */
package app.kpp.service.bridge;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;

import kpp.callback.DkdCallback;

/** Takes the app's answer to the service's root CA request and installs the chain as trusted. */
public class RootCaCallback extends DkdCallback.Stub {
    public final KPPService service;

    public RootCaCallback(KPPService service) {
        this.service = service;
    }

    @Override
    public void onList(String[] certs) {
        try {
            KPPService.installCertsOf(service, certs);
        } catch (KPPException e) {
            service.kppLog.logErrorMessage(KPPService.TAG, "Install root CA failed " + e.getDescription());
        }
    }

    @Override
    public void onWarning(int code, String description) {
        service.kppLog.logErrorMessage(KPPService.TAG, "Get root CA failed " + code + " " + description);
    }

    @Override
    public void onError(int code, String description) {
        onWarning(code, description);
    }

    /**
     * Single certificates are ignored; only onList installs anything.
     */
    @Override
    public void onCertReceived(String cert) {
    }
}
