/*
 * Turns remote connection events into ConnectCallback calls, and does nothing for any event when
 * the callback is null. Connected maps to success, an error maps to Failure with the same
 * exception, and a disconnect maps to connecting.
 */
package dorletec;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.ConnectCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import kpp.callback.RemoteConnectCallback;

public class ConnectCallbackAdapter extends RemoteConnectCallback.Stub {
    public final ConnectCallback callback;


    public ConnectCallbackAdapter(KPPManager kPPManager, ConnectCallback connectCallback) {
        this.callback = connectCallback;
    }

    @Override
    public void onConnected() throws RemoteException {
        if (this.callback != null) {
            this.callback.success();
        }
    }

    @Override
    public void onConnectError(KPPException kPPException) throws RemoteException {
        if (this.callback != null) {
            this.callback.Failure(kPPException);
        }
    }

    @Override
    public void onDisconnected() throws RemoteException {
        if (this.callback != null) {
            // A disconnect produces no failure call; the callback only hears connecting.
            this.callback.connecting();
        }
    }
}
