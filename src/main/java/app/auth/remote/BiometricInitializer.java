/*
 * Receives the result of a first initialization step and, when it is true, builds a
 * FingerprintAuthenticator, stores it in the static UAuthApi field, and initializes it with the
 * saved user reference and ids. Failures here report false to callback directly. Success is
 * reported later through InitResultCallback. Every path calls UAuthApi.markInitialized before
 * callback hears.
 */
package app.auth.remote;

import app.auth.common.log.Logger;
import app.auth.seamless.FingerprintAuthenticator;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.UAuthException;

/** Process biometric initialization behavior on client side. */
public final class BiometricInitializer implements IAuthenticatorCallback<Boolean> {
    public final Context context;
    /** Result from client side is passed back to this callback. */
    public final IAuthenticatorCallback<Boolean> callback;
    public final String userReference;
    public final int[] authenticatorIds;

    public BiometricInitializer(final Context context, final IAuthenticatorCallback<Boolean> callback, final String userReference,
                                 final int[] authenticatorIds) {
        this.context = context;
        this.callback = callback;
        this.userReference = userReference;
        this.authenticatorIds = authenticatorIds;
    }

    @Override
    public void onResult(@NonNull Boolean result) {
        if(result) {
            try {
                // Stored in the shared static field before use, because the initialize call below
                // reads it from there.
                UAuthApi.fingerprintAuthenticator = new FingerprintAuthenticator(context);
            } catch (UAuthException e) {
                // A build failure still marks initialization done and reports false, skipping
                // fingerprint setup.
                Logger.log.e("UAuthClientSDK.UAuthApi", "Failed to build biometric Authenticator with ", new Object[]{e.getMessage()});
                UAuthApi.markInitialized();
                callback.onResult( false);
                return;
            }
            UAuthApi.fingerprintAuthenticator.initialize(userReference, authenticatorIds,
                    new InitResultCallback(BiometricInitializer.this));
        } else {
            // No key core started: init still ends, without fingerprint.
            UAuthApi.markInitialized();
            callback.onResult(false);
        }
    }
}
