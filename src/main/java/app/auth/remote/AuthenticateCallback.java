/*
 * Adapts the authenticator's AuthenticateResult callback to an AuthCallback. Each result becomes
 * one onComplete call, with the error code and message passed through unchanged. The constructor
 * stores only the callback; the owner passed with it is not kept.
 */
package app.auth.remote;

import android.support.annotation.NonNull;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.AuthenticateResult;

/**
 * Callback to handle authentication result.
 */
public class AuthenticateCallback implements IAuthenticatorCallback<AuthenticateResult> {
    public final AuthCallback callback;

    public AuthenticateCallback(final AuthenticatorManagerImpl owner, final AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull AuthenticateResult result) {
        // Serialized parameters are forwarded only when errorCode is 0; on any failure the caller
        // gets null for them, plus the error message.
        if (result.getErrorCode() == 0) {
            callback.onComplete(result.getErrorCode(), result.getSerializedParameters(), result.getErrorMsg());
        } else {
            callback.onComplete(result.getErrorCode(), null, result.getErrorMsg());
        }
    }
}
