/*
 * Wraps a binding-result callback: when the result arrives, UAuthApi's running authenticator is
 * cleared, and then the result passes to the wrapped callback unchanged.
 */
package app.auth.remote;

import android.support.annotation.NonNull;

import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.BindingResult;

/** Callback to handle binding result. */
public final class BindingResultCleanupCallback implements IAuthenticatorCallback<BindingResult> {
    public final IAuthenticatorCallback<BindingResult> callback;

    public BindingResultCleanupCallback(final IAuthenticatorCallback<BindingResult> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull final BindingResult result) {
        // Clearing comes first, so it is done even if the wrapped callback throws.
        UAuthApi.clearRunningAuthenticator();
        callback.onResult(result);
    }
}
