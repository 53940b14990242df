/*
 * Lets the service request a DKD certificate from the app by passing a CSR string.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Remote form of DKDInterface: the service asks the app to enrol a DKD certificate. */
public interface RemoteDKDInterface extends IInterface {
    /**
     * The answer travels back through the DkdCallback passed in, not through a return value.
     */
    void requestDkdCert(String csr, DkdCallback callback) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements RemoteDKDInterface {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
