package app.kpp.service.bridge;

import kpp.core.service.LoginCallback;
import dorletec.GlobalLog;

import android.os.RemoteException;

/**
 * After a successful auto login, asks the session to prepare BLE. A failed login is only logged,
 * and the chain stops there.
 */
public class AutoLoginListener extends LoginCallback.Stub {
    public final ReinitCallback owner;

    public AutoLoginListener(ReinitCallback reinitCallback) {
        this.owner = reinitCallback;
    }

    @Override // kpp.core.service.LoginCallback
    public void onLoginFailed(int i, String str) throws RemoteException {
        GlobalLog.error("BLE wakeup", "Auto login failed: " + str);
    }

    @Override // kpp.core.service.LoginCallback
    public void onSuccess() throws RemoteException {
        GlobalLog.debug("BLE wakeup", "KPP service auto login");
        this.owner.session.prepareBle(new KppReadyCallback(this));
    }
}
