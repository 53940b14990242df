/*
 * Relays OTA status from the remote binder interface to the app's BleOtaStatusCallback, one
 * callback method per event, with arguments passed unchanged. The manager argument is not stored.
 */
package dorletec;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.BleOtaStatusCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import kpp.callback.RemoteBleOtaStatusCallback;

public class BleOtaStatusCallbackAdapter extends RemoteBleOtaStatusCallback.Stub {
    public final BleOtaStatusCallback callback;


    public BleOtaStatusCallbackAdapter(KPPManager kPPManager, BleOtaStatusCallback bleOtaStatusCallback) {
        this.callback = bleOtaStatusCallback;
    }

    @Override
    public void onProgress(int current, int total) throws RemoteException {
        // Progress values pass through as they are, so any percentage has to be computed from
        // current and total by the receiver.
        this.callback.updateOtaProcess(current, total);
    }

    @Override
    public void onConnectionChanged(boolean connected) throws RemoteException {
        this.callback.needUpdateOta(connected);
    }

    @Override
    public void onError(KPPException kPPException) throws RemoteException {
        this.callback.updateOtaFailure(kPPException);
    }

    @Override
    public void onComplete() throws RemoteException {
        this.callback.updateOtaSuccess();
    }

    @Override
    public void onStart() throws RemoteException {
        // A start event reaches the callback as alreadyUpToDate; no other method is called for it.
        this.callback.alreadyUpToDate();
    }
}
