/*
 * Listener for a disconnect request: told when it completes, or given a KPPException when it
 * fails.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface RemoteDisconnectCallback extends IInterface {
    void onDisconnected() throws RemoteException;

    void onDisconnectError(KPPException e) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements RemoteDisconnectCallback {
        /**
         * The binder returned is this callback object.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
