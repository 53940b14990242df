/*
 * Relays car-operation results from the remote interface to the app's CarOperationCallback,
 * logging each through the manager's logger first. Received bytes go to onOperationSuccess
 * unchanged; errors go to onOperationFailure.
 */
package dorletec;

import android.os.RemoteException;

import app.authresult.StringUtils2;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.CarOperationCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import kpp.callback.RemoteCarOperationCallback;

public class OperateCallbackAdapter extends RemoteCarOperationCallback.Stub {
    public final CarOperationCallback callback;
    public final KPPManager manager;

    public OperateCallbackAdapter(KPPManager owner, CarOperationCallback callback) {
        manager = owner;
        this.callback = callback;
    }

    @Override
    public void onReceive(byte[] data) throws RemoteException {
        this.manager.logger.logDebugMessage(KPPManager.TAG, "Operate success");
        this.callback.onOperationSuccess(data);
    }

    @Override
    public void onError(KPPException e) throws RemoteException {
        // The error code is appended straight after the text with no separator, so code 42 is
        // logged as Operate failure42.
        this.manager.logger.logErrorMessage(KPPManager.TAG, StringUtils2.newStringBuilder("Operate failure").append(e.getCode()).toString());
        this.callback.onOperationFailure(e);
    }
}
