/*
 * Receiver for a key revocation: given a request string through onRevokeRequest, or a KPPException
 * on error.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface RevokeCallback extends IInterface {
    void onRevokeRequest(String request) throws RemoteException;

    void onError(KPPException e) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements RevokeCallback {
        /**
         * Returns itself as the binder.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
