/*
 * Relays the login result to the remote LoginListener. Success is logged and then reported. A
 * KPPException passes on its code and description unchanged, and any other exception goes out as
 * code 2004001 with its message.
 */
package app.kpp.service.bridge;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;

import app.kpp.async.VoidListener;
import kpp.callback.LoginListener;

public class LoginCallback implements VoidListener {
    public final KPPService service;
    public final LoginListener listener;

    public LoginCallback(KPPService service, LoginListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onFailure(Exception e) {
        try {
            if (e instanceof KPPException) {
                listener.onFailure(((KPPException) e).getCode(), ((KPPException) e).getDescription());
            } else {
                listener.onFailure(2004001, e.getMessage());
            }
        } catch (RemoteException ex) {
            // A RemoteException from the client is printed and not rethrown.
            ex.printStackTrace();
        }
    }

    @Override
    public void onSuccess() {
        try {
            // Logged before the listener is notified, so the entry is written even if the remote
            // call fails.
            service.kppLog.logDebugMessage(KPPService.TAG, "Login success");
            listener.onSuccess();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
