/*
 * Reports the result of setting an authenticator to a remote ActionCallback and to the service
 * log. A KPPException passes on its own code and description. Any other exception is sent as code
 * 2004001 with its message.
 */
package app.kpp.service.bridge;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;

import app.kpp.async.VoidListener;
import kpp.callback.ActionCallback;

public class AuthenticatorCallback implements VoidListener {
    public final KPPService service;
    public final ActionCallback listener;

    public AuthenticatorCallback(KPPService service, ActionCallback listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onFailure(Exception e) {
        try {
            if (e instanceof KPPException) {
                listener.onError(((KPPException) e).getCode(), ((KPPException) e).getDescription());
            } else {
                listener.onError(2004001, e.getMessage());
            }

            // Logged after the listener is told, so a RemoteException from the listener skips this
            // log line.
            service.kppLog.logErrorMessage(KPPService.TAG, "SetAuthenticator failed" + e.getMessage());
        } catch (RemoteException ignored) {
        }
    }

    @Override
    public void onSuccess() {
        try {
            // Logged before the listener is called, so the entry is written even if the remote
            // call fails.
            service.kppLog.logDebugMessage(KPPService.TAG, "SetAuthenticator success");
            listener.onSuccess();
        } catch (RemoteException ignored) {
        }
    }
}
