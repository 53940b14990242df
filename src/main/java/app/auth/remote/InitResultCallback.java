/*
 * Ends biometric initialization: a true result sets UAuthApi.fingerprintSupported, initialization
 * is then marked done, and the result goes to the owning BiometricInitializer's callback.
 */
package app.auth.remote;

import android.support.annotation.NonNull;

import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;

public class InitResultCallback implements IAuthenticatorCallback<Boolean> {

    /** The initializer this callback reports back to. */
    public final BiometricInitializer owner;

    public InitResultCallback(final BiometricInitializer owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull Boolean result) {
        // A false result leaves the flag as it was instead of resetting it.
        if (result) UAuthApi.fingerprintSupported = true;
        UAuthApi.markInitialized();
        owner.callback.onResult(result);
    }
}
