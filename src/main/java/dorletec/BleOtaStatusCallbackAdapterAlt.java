/*
 * Adapts remote OTA status events onto a BleOtaStatusCallback by direct forwarding; the KPPManager
 * constructor argument is ignored and only the callback is kept.
 */
package dorletec;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.BleOtaStatusCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import kpp.callback.RemoteBleOtaStatusCallback;

public class BleOtaStatusCallbackAdapterAlt extends RemoteBleOtaStatusCallback.Stub {
    public final BleOtaStatusCallback callback;

    public BleOtaStatusCallbackAdapterAlt(KPPManager manager, BleOtaStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(int progress, int total) throws RemoteException {
        this.callback.updateOtaProcess(progress, total);
    }

    @Override
    public void onConnectionChanged(boolean disconnected) throws RemoteException {
        // The boolean is forwarded to needUpdateOta as is, so its meaning is whatever the remote
        // side sends.
        this.callback.needUpdateOta(disconnected);
    }

    @Override
    public void onError(KPPException exception) throws RemoteException {
        this.callback.updateOtaFailure(exception);
    }

    @Override
    public void onComplete() throws RemoteException {
        this.callback.updateOtaSuccess();
    }

    @Override
    public void onStart() throws RemoteException {
        // onStart maps to alreadyUpToDate, so a start event reaches the callback under that name.
        this.callback.alreadyUpToDate();
    }
}
