/*
 * Continues after BleWakeUpService has bound the KPP service for a scanned device. If the remote
 * is initialised it dispatches the operation at once with the device id and the scan's address and
 * advertised name; otherwise it re-authenticates and lets ReinitCallback, AutoLoginListener and
 * KppReadyCallback log in, start BLE and dispatch the same operation. The wakeup service stops
 * itself for this start id when no user id is stored.
 */
package app.kpp.service.bridge;

import kpp.callback.RemoteService;
import dorletec.GlobalLog;
import app.kpp.async.SuccessContinuation;

import android.bluetooth.le.ScanResult;
import android.os.RemoteException;

import com.fennetix.kppsdkv2.service.BleWakeUpService;

public class ScanConnectCallback implements SuccessContinuation<RemoteService, Object> {
    public final BleWakeUpService service;
    public final int startId;
    public final String deviceId;
    public final ScanResult scanResult;

    public ScanConnectCallback(BleWakeUpService bleWakeUpService, int i, String str, ScanResult scanResult) {
        this.service = bleWakeUpService;
        this.startId = i;
        this.deviceId = str;
        this.scanResult = scanResult;
    }

    @Override
    public Object onSuccess(RemoteService remoteService) throws Exception {
        try {
            if (!remoteService.isInit()) {
                GlobalLog.logger.logWarnMessage("BLE wakeup", "KPP service died and waken");
                // Without a stored user id there is nothing to log in with, so the reinit chain is
                // not started.
                if (BleWakeUpService.getUserId(this.service) == null) {
                    GlobalLog.error("BLE wakeup", "No auto login info");
                    this.service.stopSelf(this.startId);
                } else {
                    // This callback travels down the chain so later steps reuse its deviceId and
                    // scanResult.
                    remoteService.authenticate(null, new ReinitCallback(this, remoteService));
                }
            } else {
                GlobalLog.debug("BLE scan", "Start connect " + this.deviceId);
                remoteService.dispatchOperation(this.deviceId, this.scanResult.getDevice().getAddress(), this.scanResult.getScanRecord().getDeviceName());
            }
            return null;
        } catch (RemoteException e) {
            // The bound service failed the call: nothing connects, so the service stops as it does
            // without a stored login.
            this.service.stopSelf(this.startId);
            return null;
        }
    }
}
