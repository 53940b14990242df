/*
 * Stands between the result source and the wrapped callback, so the wrapped callback receives no
 * call at all when the operation succeeds.
 */
package app.auth.remote;

import android.support.annotation.NonNull;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;

/** Forwards only failed results. */
public final class NegativeBooleanCallback implements IAuthenticatorCallback<Boolean> {

    public final IAuthenticatorCallback<Boolean> callback;

    public NegativeBooleanCallback(final IAuthenticatorCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull final Boolean result) {
        // A true result is dropped here without any other effect.
        if (!result) {
            callback.onResult(result);
        }
    }
}
