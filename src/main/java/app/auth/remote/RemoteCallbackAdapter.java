/*
 * Receives onComplete over Binder through the IRemoteAuthenticatorCallback stub and forwards the
 * three values unchanged to a local AuthCallback, on whichever thread delivered the call.
 */
package app.auth.remote;

import android.os.RemoteException;

public class RemoteCallbackAdapter extends IRemoteAuthenticatorCallback.Stub {
    public final AuthCallback callback;

    public RemoteCallbackAdapter(final AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(final int errorCode, final String serializedParam, final String errorMsg) throws RemoteException {
        callback.onComplete(errorCode, serializedParam, errorMsg);
    }
}
