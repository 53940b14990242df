/*
 * Forwards the service's BLE init result to the app over the BleCallback stub. onReady becomes
 * BleInitSuccess, and onFailure wraps its code and description into one KPPException for
 * BleInitFailure.
 */
package dorletec;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPBleInitCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import app.kpp.service.BleCallback;

/** Reports the service's BLE init to the app's KPPBleInitCallback. */
public class BleInitAdapter extends BleCallback.Stub {
    public final KPPBleInitCallback callback;

    public BleInitAdapter(KPPManager manager, KPPBleInitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReady() {
        callback.BleInitSuccess();
    }

    @Override
    public void onFailure(int code, String description) {
        callback.BleInitFailure(new KPPException(code, description));
    }
}
