/*
 * Forwards each BLE event, meaning the device id, its state and any KPPException, unchanged to the
 * app's BleEventInterface on the calling thread.
 */
package sdk.kpp.core.digitalkey.remote;

import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import app.kpp.service.EventListener;

/** Hands the service's BLE events to the app's BleEventInterface. */
public class BleEventWrapper extends EventListener.Stub {
    public final BleEventInterface impl;

    public BleEventWrapper(BleEventInterface impl) {
        this.impl = impl;
    }

    @Override
    public void onBleEvent(String id, BleEventInterface.State state, KPPException e) {
        impl.onBleEvent(id, state, e);
    }
}
