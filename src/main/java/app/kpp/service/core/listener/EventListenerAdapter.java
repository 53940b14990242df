/*
 * Passes each BLE event from the SDK to the app-side EventListener with the same id, state and
 * exception.
 */
package app.kpp.service.core.listener;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import app.kpp.service.EventListener;

/** Service side: sends BLE events to the app's listener. */
public class EventListenerAdapter implements BleEventInterface {
    public final EventListener listener;

    public EventListenerAdapter(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBleEvent(String id, State state, KPPException e) {
        // A RemoteException from the listener is swallowed, so that event is lost and no error
        // reaches the SDK's caller.
        try {
            listener.onBleEvent(id, state, e);
        } catch (RemoteException ignored) {
        }
    }
}
