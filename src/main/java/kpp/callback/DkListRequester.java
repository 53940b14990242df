/*
 * Lets the service ask for the DK id list by serial, and then for the DKs of chosen ids, with
 * replies returned on the given DkIdListCallback. UpdateDkListInterfaceAdapter implements it over
 * the app's DKListInterface.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.ArrayList;

/** Remote form of DKListInterface. */
public interface DkListRequester extends IInterface {
    void requestDkIdList(String serial, DkIdListCallback callback) throws RemoteException;

    void requestDkList(String serial, ArrayList<String> dkIds, DkIdListCallback callback) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements DkListRequester {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
