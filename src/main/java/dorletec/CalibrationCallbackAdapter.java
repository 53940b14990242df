/*
 * Forwards remote calibration events to the app's CalibrationCallback under other names. A start
 * carries its step, each progress step is reported as onSuccess of that step, finish becomes
 * onAllSuccess and errors become onFailure. The manager argument is not kept.
 */
package dorletec;

import kpp.callback.RemoteCalibrationCallback;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.CalibrationCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public class CalibrationCallbackAdapter extends RemoteCalibrationCallback.Stub {
    public final CalibrationCallback callback;

    public CalibrationCallbackAdapter(KPPManager kPPManager, CalibrationCallback calibrationCallback) {
        this.callback = calibrationCallback;
    }

    @Override
    public void onStart(int step) throws RemoteException {
        this.callback.onStart(step);
    }

    @Override
    public void onProgress(int step) throws RemoteException {
        // A progress report counts as that step succeeding.
        this.callback.onSuccess(step);
    }

    @Override
    public void onFinish() throws RemoteException {
        this.callback.onAllSuccess();
    }

    @Override
    public void onError(KPPException kPPException) throws RemoteException {
        this.callback.onFailure(kPPException);
    }
}
