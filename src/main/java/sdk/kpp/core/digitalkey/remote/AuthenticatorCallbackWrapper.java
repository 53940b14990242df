/*
 * Adapts the binder-form ActionCallback to the app's AuthenticateCallback. Success passes straight
 * through; an error's code and description are rebuilt into a KPPException for onFailure.
 */
package sdk.kpp.core.digitalkey.remote;

import com.fennetix.kppsdkv2.digitalkey.callback.AuthenticateCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import kpp.callback.ActionCallback;

/** Reports setAuthenticator's outcome to the app. */
public class AuthenticatorCallbackWrapper extends ActionCallback.Stub {
    public final AuthenticateCallback callback;

    public AuthenticatorCallbackWrapper(AuthenticateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }

    @Override
    public void onError(int code, String description) {
        // The binder form carries only the two plain values, so the exception is built again here.
        callback.onFailure(new KPPException(code, description));
    }
}
