/*
 * Filters results for the wrapped callback, so a caller is called back only on failure and hears
 * nothing when the result is true.
 */
package app.auth.remote;

import android.support.annotation.NonNull;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;

/** Forwards only failed results. */
public final class NegativeBooleanForwarder implements IAuthenticatorCallback<Boolean> {
    public final IAuthenticatorCallback<Boolean> callback;

    public NegativeBooleanForwarder(final IAuthenticatorCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull final Boolean result) {
        // True results end here silently; false passes through unchanged.
        if (!result) {
            callback.onResult(result);
        }
    }
}
