/*
 * Receives BLE events and only writes one fixed error-level log line; the manager passed to the
 * constructor and the device string, state and exception are all ignored.
 */
package dorletec;

import android.util.Log;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public class BleEventLogger implements BleEventInterface {
    public BleEventLogger(KPPManager kPPManager) {
    }

    @Override
    public void onBleEvent(String str, BleEventInterface.State state, KPPException kPPException) {
        Log.e(KPPManager.TAG, "in on bleEvent!");
    }
}
