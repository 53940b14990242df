/*
 * Callback through which the service reports an over-the-air vehicle image job: a start, progress
 * as current out of total, link changes, completion, or a KPPException on error.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface RemoteBleOtaStatusCallback extends IInterface {
    void onProgress(int current, int total) throws RemoteException;

    void onConnectionChanged(boolean connected) throws RemoteException;

    void onError(KPPException e) throws RemoteException;

    void onComplete() throws RemoteException;

    void onStart() throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements RemoteBleOtaStatusCallback {
        /**
         * Handing back this object makes the implementation and its binder one object, so nothing
         * has to be unwrapped on the receiving side.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
