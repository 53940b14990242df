/*
 * Fits a key service's own operations to the AuthKeyManager contract: five interface methods
 * simply forward to abstract methods named in the service's terms, which subclasses implement. Two
 * shared steps are done here instead. finishSignature parses the byte layout a Signer produces
 * into a SignatureResult. toKeyModel wraps an exported public key in a CryptoPubKeyModel of the
 * right key type. finishSignature attaches the signer's public key by calling getAuthKeyModel,
 * which subclasses supply.
 */
package app.keymaster.legacy;

import android.util.Base64;

import app.auth.signature.SignatureResult;
import app.keymaster.legacy.core.AuthResult;
import app.keymaster.legacy.core.Signer;

import com.fennetix.uauth.model.AttestablePubKeyModel;
import com.fennetix.uauth.model.CryptoPubKeyModel;
import com.fennetix.uauth.model.ISignatureResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.Arrays;

/**
 * A key core whose keys a key service holds. Its operations are named in the service's words;
 * the key-core contract (AuthKeyManager) is met by passing each of its calls on to them.
 */
public abstract class TeltenoCore implements AuthKeyManager {
    public abstract Signer getSigner(String authKeyName);

    public abstract AttestablePubKeyModel getAppGlobalKeyModel();

    public abstract boolean isSupported();

    /** Makes the app secure key; its code says whether the service can work. */
    public abstract AuthResult getSupportStatus();

    public abstract boolean hasAppGlobalKey();

    public abstract boolean isKeyValid(String authKeyName, boolean autoDelIfNotValid);

    public abstract AuthResult checkReady();

    @Override
    public Signer getSignatureResult(String authKeyName) {
        return getSigner(authKeyName);
    }

    @Override
    public boolean isAuthKeyValid(String authKeyName, boolean autoDelIfNotValid) {
        return isKeyValid(authKeyName, autoDelIfNotValid);
    }

    @Override
    public boolean isTeltenoSupported() {
        return isSupported();
    }

    @Override
    public AttestablePubKeyModel getPublicKeyModel() {
        return getAppGlobalKeyModel();
    }

    /**
     * The app key is made through getSupportStatus, so this core's answer replaces the interface
     * default's plain code 0.
     */
    @Override
    public AuthResult generateAppKey() {
        return getSupportStatus();
    }

    /** Splits [4-byte little-endian length][message][signature]; null when it does not parse. */
    @Override
    public ISignatureResult finishSignature(Signer signer) {
        try {
            byte[] signed = signer.buildSignedData();
            // The first four bytes are read as a little-endian int. For example, bytes 05 00 00 00
            // give length 5, so the message is bytes 4 to 8 and the signature starts at byte 9.
            int length = ByteBuffer.wrap(signed, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            SignatureResult result = new SignatureResult(signer.getKeyName());
            // The message is decoded with the platform default charset. A length running past the
            // array throws an IndexOutOfBoundsException, which the RuntimeException catch turns
            // into null.
            result.data = new String(signed, 4, length);
            result.signature = Base64.encodeToString(Arrays.copyOfRange(signed, 4 + length, signed.length), Base64.NO_WRAP);
            // A key model that is not a CryptoPubKeyModel fails this cast, and that also ends in
            // null.
            result.pubKeyModel = (CryptoPubKeyModel) getAuthKeyModel(signer.getKeyName());
            return result;
        } catch (SignatureException | RuntimeException e) {
            return null;
        }
    }

    /** The service's export (X.509 public key) as a key model: the app key's or an auth key's. */
    public AttestablePubKeyModel toKeyModel(String name, boolean isAppKey, byte[] exported) {
        try {
            // The app key is typed CRYPTO_ASK and any other key KM. The name is passed twice, and
            // a null export gives a null key string.
            return new CryptoPubKeyModel(name, isAppKey ? AttestablePubKeyModel.KeyType.CRYPTO_ASK : AttestablePubKeyModel.KeyType.KM,
                    name, exported == null ? null : Base64.encodeToString(exported, Base64.NO_WRAP));
        } catch (InvalidKeyException e) {
            return null;
        }
    }
}
