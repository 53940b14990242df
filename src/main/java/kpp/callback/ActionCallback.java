/*
 * Binder callback for an action's outcome: onSuccess with no data, or onError with an integer code
 * and a description. The Stub returns itself from asBinder, so it works as an in-process Binder.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ActionCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onError(int code, String description) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements ActionCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
