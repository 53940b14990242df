/*
 * Adapts a binding result to AuthCallback, handing on the error code and message, and the
 * serialized parameters only when binding succeeded.
 */
package app.auth.remote;

import android.support.annotation.NonNull;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.BindingResult;

/** Callback to handle binding result. */
public class BindingCallback implements IAuthenticatorCallback<BindingResult> {
    public final AuthCallback callback;

    public BindingCallback(final AuthenticatorManagerImpl owner, final AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull BindingResult result) {
        // Error code 0 carries the serialized parameters; any other code reaches the callback with
        // null in their place.
        if (result.getErrorCode() == 0) {
            callback.onComplete(result.getErrorCode(), result.getSerializedParameters(), result.getErrorMsg());
        } else {
            callback.onComplete(result.getErrorCode(), null, result.getErrorMsg());
        }
    }
}
