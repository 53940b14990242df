/*
 * Wraps another binding-result callback so that the running authenticator held by UAuthApi is
 * cleared first, then the same result is forwarded unchanged.
 */
package app.auth.remote;

import android.support.annotation.NonNull;

import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.BindingResult;

/** Callback to handle binding result. */
public final class BindingResultCallback implements IAuthenticatorCallback<BindingResult> {
    public final IAuthenticatorCallback<BindingResult> callback;


    public BindingResultCallback(final IAuthenticatorCallback<BindingResult> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull BindingResult result) {
        // Cleared before forwarding, so it has happened even if the wrapped callback throws.
        UAuthApi.clearRunningAuthenticator();
        callback.onResult(result);
    }
}
