/*
 * Receiver for the outcome of setTrustedCertList: plain success, or failure carried as a
 * KPPException.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface RemoteTrustedCertListCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onFailure(KPPException e) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements RemoteTrustedCertListCallback {
        /**
         * The stub serves as its own binder.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
