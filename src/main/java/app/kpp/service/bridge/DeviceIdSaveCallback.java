/*
 * Success step run after a device id is saved: it marks the id as saved on the service's BLE
 * connector, records the key and value there, then tells the connector's device-id listener if one
 * is set. It passes nothing on and returns null.
 */
package app.kpp.service.bridge;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.service.KPPService;

import app.kpp.async.SuccessContinuation;
import app.kpp.service.DeviceIdListener;
import dorletec.BleConnector;

public class DeviceIdSaveCallback implements SuccessContinuation<Void, Void> {
    public final KPPService service;
    public final String key;
    public final String value;

    public DeviceIdSaveCallback(KPPService service, String key, String value) {
        this.service = service;
        this.key = key;
        this.value = value;
    }

    @Override
    public Void onSuccess(Void aVoid) throws Exception {
        BleConnector conn = service.connector;
        conn.deviceIdSaved = true;
        conn.savedKey = key;
        conn.savedValue = value;

        DeviceIdListener listener = conn.deviceIdListener;
        // The listener is optional; without one the saved state is still recorded on the
        // connector.
        if (listener != null) {
            try {
                // A RemoteException here is ignored, since the state above is already recorded.
                listener.onDeviceIdSaved(key, value);
            } catch (RemoteException ignored) {
            }
        }

        return null;
    }
}
