/*
 * Forwards trusted-certificate list results from the remote binder stub to the app's
 * TrustedCertListCallback: success carries no data, and failure carries the same KPPException.
 * Only the callback is stored; the manager argument is ignored.
 */
package dorletec;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.TrustedCertListCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import kpp.callback.RemoteTrustedCertListCallback;

public class TrustedCertListCallbackAdapter extends RemoteTrustedCertListCallback.Stub {
    public final TrustedCertListCallback callback;


    public TrustedCertListCallbackAdapter(KPPManager kPPManager, TrustedCertListCallback trustedCertListCallback) {
        this.callback = trustedCertListCallback;
    }

    @Override
    public void onFailure(KPPException kPPException) throws RemoteException {
        this.callback.onFailure(kPPException);
    }

    @Override
    public void onSuccess() throws RemoteException {
        this.callback.onSuccess();
    }
}
