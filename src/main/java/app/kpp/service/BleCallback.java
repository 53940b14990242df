/*
 * Tells a listener about BLE readiness: onReady on success, or onFailure with a code and
 * description. As with any binder interface method, either call may throw RemoteException.
 */
package app.kpp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface BleCallback extends IInterface {
    void onReady() throws RemoteException;

    void onFailure(int code, String description) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements BleCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
