/*
 * Adapts the library's Boolean initialization result to the caller's BooleanCallback, passing the
 * value unchanged; the owner argument is not stored.
 */
package app.auth.remote;

import android.support.annotation.NonNull;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;

public class InitCallback implements IAuthenticatorCallback<Boolean> {
    public final BooleanCallback callback;

    public InitCallback(final AuthenticatorManagerImpl owner, BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull final Boolean result) {
        callback.onResult(result);
    }
}
