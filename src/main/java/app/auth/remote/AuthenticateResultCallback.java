/*
 * Wraps another authentication-result callback so that, when a result arrives, the running
 * authenticator held by UAuthApi is cleared before the wrapped callback receives that same result.
 */
package app.auth.remote;

import android.support.annotation.NonNull;

import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.AuthenticateResult;

/** Callback to handle authentication result. */
public final class AuthenticateResultCallback implements IAuthenticatorCallback<AuthenticateResult> {
    public final IAuthenticatorCallback<AuthenticateResult> callback;

    public AuthenticateResultCallback(final IAuthenticatorCallback<AuthenticateResult> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull final AuthenticateResult result) {
        // Cleared before forwarding, so the clearing has already happened even if the wrapped
        // callback throws.
        UAuthApi.clearRunningAuthenticator();
        callback.onResult(result);
    }
}
