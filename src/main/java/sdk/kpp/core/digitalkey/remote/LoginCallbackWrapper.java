/*
 * Adapts the binder-form LoginListener to the app's LoginSdkCallback, rebuilding a failure's code
 * and description into a KPPException.
 */
package sdk.kpp.core.digitalkey.remote;

import com.fennetix.kppsdkv2.digitalkey.callback.LoginSdkCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import kpp.callback.LoginListener;

/** Reports the login outcome to the app. */
public class LoginCallbackWrapper extends LoginListener.Stub {
    public final LoginSdkCallback callback;

    public LoginCallbackWrapper(LoginSdkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }

    @Override
    public void onFailure(int code, String description) {
        // The code and description arrive as plain values and are wrapped again here.
        callback.onFailure(new KPPException(code, description));
    }
}
