/*
 * Receives a saved device id as a key and value pair, through the same IInterface pattern the
 * other service listeners use.
 */
package app.kpp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface DeviceIdListener extends IInterface {
    void onDeviceIdSaved(String key, String value) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements DeviceIdListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
