/*
 * Binder callback for DKD certificate results. A root CA list goes to onList and an enrolled
 * certificate to onCertReceived. Failures go as a code and a description to onWarning or onError.
 * RootCAAdapter is the shown caller.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Remote form of RootCACallback. */
public interface DkdCallback extends IInterface {
    void onCertReceived(String cert) throws RemoteException;

    void onError(int code, String description) throws RemoteException;

    void onList(String[] certs) throws RemoteException;

    void onWarning(int code, String description) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements DkdCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
