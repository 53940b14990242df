/*
 * Declares what a fingerprint key core offers its callers. It creates, checks, exports and removes
 * named auth keys. It gives out a Signer for one of them and turns a finished Signer into a
 * signature result. It also covers the app key and a support check.
 */
package app.keymaster.legacy;

import app.keymaster.legacy.core.AuthResult;
import app.keymaster.legacy.core.Signer;

import com.fennetix.uauth.model.AttestablePubKeyModel;
import com.fennetix.uauth.model.ISignatureResult;

/** A fingerprint key core: auth keys whose signatures need the user's finger, and the app key. */
public interface AuthKeyManager {
    AuthResult createAuthKey(String authKeyName);

    boolean hasAuthKey(String authKeyName);

    AttestablePubKeyModel getAuthKeyModel(String authKeyName);

    /** A signer for the key, to be unlocked by a fingerprint; null when the key is unusable. */
    Signer getSignatureResult(String authKeyName);

    boolean isAuthKeyValid(String authKeyName, boolean autoDelIfNotValid);

    AuthResult removeAuthKey(String authKeyName, boolean deleteAppKey);

    ISignatureResult finishSignature(Signer signer);

    boolean isTeltenoSupported();

    AttestablePubKeyModel getPublicKeyModel();

    /** A core whose attestation chain vouches for its keys has no app key to make. */
    default AuthResult generateAppKey() {
        // Code 0 is the ok code, so callers of the default see success.
        return new AuthResult(0);
    }
}
