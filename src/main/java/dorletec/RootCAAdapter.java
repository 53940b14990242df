/*
 * Turns the app's RootCACallback answers into calls on the service's DkdCallback. The root CA list
 * goes to onList and a received certificate to onCertReceived. A failed fetch goes to onWarning
 * and a failed enrolment to onError, both with the exception's code and description.
 */
package dorletec;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.callback.RootCACallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import kpp.callback.DkdCallback;

/** Hands the app's root CA and DKD enrolment answers to the service's DkdCallback. */
public class RootCAAdapter implements RootCACallback {
    public final DkdCallback callback;

    public RootCAAdapter(DkdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGetRootCASuccess(String[] certs) {
        // A RemoteException from the DkdCallback is swallowed in every method here, so a delivery
        // that fails leaves the app side unaware.
        try {
            callback.onList(certs);
        } catch (RemoteException ignored) {
        }
    }

    @Override
    public void onGetRootCAFailure(KPPException e) {
        try {
            callback.onWarning(e.getCode(), e.getDescription());
        } catch (RemoteException ignored) {
        }
    }

    @Override
    public void onEnrollSuccess(String cert) {
        try {
            callback.onCertReceived(cert);
        } catch (RemoteException ignored) {
        }
    }

    @Override
    public void onEnrollFailure(KPPException e) {
        try {
            callback.onError(e.getCode(), e.getDescription());
        } catch (RemoteException ignored) {
        }
    }
}
