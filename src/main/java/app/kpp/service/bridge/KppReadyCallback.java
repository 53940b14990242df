/*
 * Last step of the background reconnect chain: once the KPP service reports BLE ready, it reaches
 * back through AutoLoginListener and ReinitCallback to the original ScanConnectCallback and
 * dispatches the operation for its device id, scanned address and advertised name. A BLE failure
 * is only logged, so no connection is attempted.
 */
package app.kpp.service.bridge;

import app.kpp.service.BleCallback;
import dorletec.GlobalLog;

import android.os.RemoteException;

public class KppReadyCallback extends BleCallback.Stub {
    public final AutoLoginListener owner;

    public KppReadyCallback(AutoLoginListener autoLoginListener) {
        this.owner = autoLoginListener;
    }

    @Override
    public void onFailure(int code, String description) throws RemoteException {
        GlobalLog.error("BLE wakeup", "KPP service BLE failed");
    }

    @Override
    public void onReady() throws RemoteException {
        GlobalLog.debug("BLE wakeup", "KPP service BLE ready");
        GlobalLog.debug("BLE scan", "Start connect " + this.owner.owner.scanCallback.deviceId);
        ReinitCallback reinitCallback = this.owner.owner;
        reinitCallback.session.dispatchOperation(reinitCallback.scanCallback.deviceId, reinitCallback.scanCallback.scanResult.getDevice().getAddress(), this.owner.owner.scanCallback.scanResult.getScanRecord().getDeviceName());
    }
}
