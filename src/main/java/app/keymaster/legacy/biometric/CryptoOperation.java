/*
 * Wraps the platform FingerprintManager. authenticate starts a fingerprint scan, optionally bound
 * to a Signature through a CryptoObject, and turns the platform's callbacks into one
 * CancellationCallback call. SignatureOperation carries the Signature to bind.
 */
package app.keymaster.legacy.biometric;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;

import app.keymaster.compat.AsyncTasks;

import java.security.Signature;

/** Unlocks a key store operation (or, with none, a key service's signing) with the user's fingerprint. */
public class CryptoOperation {
    private final FingerprintManager fingerprintManager;

    public CryptoOperation(Context context) {
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public void authenticate(SignatureOperation operation, int flags, CancellationSignal cancellationSignal,
                             final AsyncTasks.CancellationCallback callback, Handler handler) {
        // Success reports (true, 0, null), and errors pass on the platform's code and message.
        // onAuthenticationFailed and help are not overridden, so a rejected finger reports nothing
        // and the scan continues until success, error or cancellation.
        fingerprintManager.authenticate(operation == null ? null : new FingerprintManager.CryptoObject(operation.signature),
                cancellationSignal, flags,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        callback.onAuthenticated(true, 0, null);
                    }

                    @Override
                    public void onAuthenticationError(int code, CharSequence message) {
                        callback.onAuthenticated(false, code, message);
                    }
                }, handler);
    }

    /** A signature that the fingerprint unlocks. */
    public static class SignatureOperation {
        public final Signature signature;

        public SignatureOperation(Signature signature) {
            this.signature = signature;
        }
    }
}
