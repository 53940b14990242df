/*
 * Binder callback for the end of a DK list update, with no payload on success and the SDK's
 * KPPException on failure; UpdateDkListAdapter implements it to forward both outcomes to the app.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface DkListCallback extends IInterface {
    void onUpdateSuccess() throws RemoteException;

    void onUpdateFailure(KPPException e) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements DkListCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
