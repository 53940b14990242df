/*
 * Listener for a car connection: told of connection, of a failed attempt as a KPPException, and of
 * later disconnection.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface RemoteConnectCallback extends IInterface {
    void onConnected() throws RemoteException;

    void onConnectError(KPPException e) throws RemoteException;

    void onDisconnected() throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements RemoteConnectCallback {
        /**
         * The implementation and its binder are the same object.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
