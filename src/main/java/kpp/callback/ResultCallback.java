/*
 * Callback with no methods of its own, passed to setDeviceCallback together with a VIN.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements ResultCallback {
        /**
         * Its binder is the object itself.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
