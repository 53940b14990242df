/*
 * Adapts a password change result to AuthCallback: the error code and message are passed on, and
 * the serialized-parameter slot always receives null, whatever the outcome.
 */
package app.auth.remote;

import android.support.annotation.NonNull;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.PasswordChangeResult;

/**
 * Callback to handle password change result
 */
public class PasswordChangeCallback implements IAuthenticatorCallback<PasswordChangeResult> {
    public final AuthCallback callback;

    public PasswordChangeCallback(final AuthenticatorManagerImpl owner, final AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull PasswordChangeResult result) {
        callback.onComplete(result.getErrorCode(), null, result.getErrorMsg());
    }
}
