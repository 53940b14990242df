/*
 * Delivers digital key states as BleEventInterface.State values, using the same IInterface pattern
 * as the other listeners; the method may throw RemoteException.
 */
package app.kpp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;

public interface DigitalKeyListener extends IInterface {
    void onState(BleEventInterface.State state) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements DigitalKeyListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
