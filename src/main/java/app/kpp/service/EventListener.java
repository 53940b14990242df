/*
 * Carries one BLE event across the service: an id string, the new BleEventInterface.State and a
 * KPPException. It uses the same IInterface pattern as the other listeners, and its method may
 * throw RemoteException.
 */
package app.kpp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

/** Remote form of BleEventInterface. */
public interface EventListener extends IInterface {
    void onBleEvent(String id, BleEventInterface.State state, KPPException e) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements EventListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
