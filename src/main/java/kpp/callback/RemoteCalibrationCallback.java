/*
 * Listener for a calibration run, told which step starts and which step progresses, then either
 * onFinish or onError with a KPPException.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface RemoteCalibrationCallback extends IInterface {
    void onStart(int step) throws RemoteException;

    void onProgress(int step) throws RemoteException;

    void onFinish() throws RemoteException;

    void onError(KPPException e) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements RemoteCalibrationCallback {
        /**
         * The stub is its own binder.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
