/*
 * Interface each key store back end implements. KeyManager picks one and routes signing, key
 * lookup, creation and removal to it by key name.
 */
package app.auth.keymaster;

import com.fennetix.uauth.model.AttestablePubKeyModel;
import com.fennetix.uauth.model.ISignatureResult;

/** A store of seamless auth keys (one per alias) and of the application key that vouches for them. */
public interface AuthKeyProvider {
    String APP_SECURE_KEY_NAME = "UAUTH_APP_SECURE_KEY";

    /**
     * KeyManager passes a null return through, and its callers treat it as a failed signature.
     */
    ISignatureResult sign(String keyName, boolean isBinding, byte[] text);

    AttestablePubKeyModel getAuthPubKeyModel(String keyName);

    AttestablePubKeyModel getAskPubKeyModel();

    boolean hasAuthKey(String keyName);

    boolean generateAuthKey(String keyName);

    boolean removeAuthKey(String keyName, boolean deleteAppSecureKey);

    boolean isSupported();

    /** A provider whose attestation chain vouches for its keys has no application key to make. */
    default boolean generateAppSecureKey() {
        return true;
    }
}
