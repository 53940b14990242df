/*
 * Receives the result of the automatic login started by ReinitCallback: a failure is only logged,
 * while success asks the same remote session to initialise BLE, with KppReadyCallback continuing
 * the chain to the device connection.
 */
package app.kpp.service.bridge;

import kpp.callback.LoginListener;
import dorletec.GlobalLog;

import android.os.RemoteException;

public class AutoLoginListener extends LoginListener.Stub {
    public final ReinitCallback owner;

    public AutoLoginListener(ReinitCallback reinitCallback) {
        this.owner = reinitCallback;
    }

    @Override
    public void onFailure(int code, String description) throws RemoteException {
        GlobalLog.error("BLE wakeup", "Auto login failed: " + description);
    }

    @Override
    public void onSuccess() throws RemoteException {
        GlobalLog.debug("BLE wakeup", "KPP service auto login");
        this.owner.session.initBle(new KppReadyCallback(this));
    }
}
