/*
 * Receives the outcome of re-authenticating a KPP service that was found uninitialised during a
 * wakeup scan. On success it logs in with the user id and mobile stored on BleWakeUpService,
 * handing itself to AutoLoginListener so later steps can reach the session and scan result;
 * onError drops the error. onInitError answers the DKD callback with a warning of code -1.
 */
package app.kpp.service.bridge;

import kpp.callback.DkdCallback;
import kpp.callback.RemoteService;
import kpp.callback.SessionResult;
import dorletec.GlobalLog;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.BleWakeUpService;

public class ReinitCallback extends SessionResult.Stub {
    public final ScanConnectCallback scanCallback;
    public final RemoteService session;

    public ReinitCallback(ScanConnectCallback scanConnectCallback, RemoteService remoteService) {
        this.scanCallback = scanConnectCallback;
        this.session = remoteService;
    }

    @Override
    public void onError(KPPException kPPException) throws RemoteException {
    }

    @Override
    public void onInitError(DkdCallback dkdCallback) throws RemoteException {
        dkdCallback.onWarning(-1, "Init from background, can't get root CA");
    }

    @Override
    public void onSuccess() throws RemoteException {
        GlobalLog.debug("BLE wakeup", "KPP service reinitialized");
        RemoteService remoteService = this.session;
        BleWakeUpService bleWakeUpService = this.scanCallback.service;
        remoteService.login(BleWakeUpService.getUserId(bleWakeUpService), BleWakeUpService.getMobile(this.scanCallback.service), new AutoLoginListener(this));
    }
}
