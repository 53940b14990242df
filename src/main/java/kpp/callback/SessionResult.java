/*
 * Outcome of an authenticate call: success, an error as a KPPException, or onInitError, which
 * carries a DkdCallback the app must answer.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface SessionResult extends IInterface {
    void onSuccess() throws RemoteException;

    void onError(KPPException e) throws RemoteException;

    /** The service asks for the root CA chain; the answer goes to the given callback. */
    void onInitError(DkdCallback callback) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements SessionResult {
        /**
         * The callback and its binder are the same object.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
