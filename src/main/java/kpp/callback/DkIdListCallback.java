/*
 * Receives both answers that DkListRequester asks for: the DK id list through onDkIdListSuccess or
 * onDkIdListFailure, and the DK list through onDkListSuccess or onDkListFailure. One callback
 * object therefore serves both requests, and each failure carries the SDK's KPPException.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import java.util.ArrayList;

/** Remote form of DKListCallback. */
public interface DkIdListCallback extends IInterface {
    void onDkIdListSuccess(ArrayList<String> dkIds) throws RemoteException;

    void onDkIdListFailure(KPPException e) throws RemoteException;

    void onDkListSuccess(ArrayList<String> dks) throws RemoteException;

    void onDkListFailure(KPPException e) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements DkIdListCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
