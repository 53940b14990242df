/*
 * One auth-key signing as an object, which TeltenoCore.finishSignature consumes after it has been
 * unlocked and fed.
 */
package app.keymaster.legacy.core;

import android.os.CancellationSignal;

import app.keymaster.compat.AsyncTasks;
import app.keymaster.legacy.biometric.CryptoOperation;

import java.security.SignatureException;

/** One signing with an auth key: unlocked by a fingerprint, fed, then finished. */
public interface Signer {
    void startAuthentication(CryptoOperation operation, CancellationSignal cancellationSignal,
                             AsyncTasks.CancellationCallback callback);

    void updateData(byte[] data) throws SignatureException;

    /** [4-byte little-endian length of the data][the data][signature]. */
    byte[] buildSignedData() throws SignatureException;

    /**
     * finishSignature uses this name both for the result and to look up the public key model.
     */
    String getKeyName();
}
