/*
 * Turns remote disconnect results into DisconnectCallback calls: a completed disconnect becomes
 * success and an error becomes Failure with the same exception. Every event is dropped when the
 * callback is null, and the manager argument is never stored.
 */
package dorletec;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.DisconnectCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import kpp.callback.RemoteDisconnectCallback;

public class DisconnectCallbackAdapter extends RemoteDisconnectCallback.Stub {
    public final DisconnectCallback callback;


    public DisconnectCallbackAdapter(KPPManager kPPManager, DisconnectCallback disconnectCallback) {
        this.callback = disconnectCallback;
    }

    @Override
    public void onDisconnected() throws RemoteException {
        if (this.callback != null) {
            this.callback.success();
        }
    }

    @Override
    public void onDisconnectError(KPPException kPPException) throws RemoteException {
        if (this.callback != null) {
            this.callback.Failure(kPPException);
        }
    }
}
