/*
 * Holds one signature: the key name given at construction, plus signature, data and public key
 * model fields that callers set directly, all exposed through the ISignatureResult getters.
 */
package app.auth.signature;

import com.fennetix.uauth.model.AttestablePubKeyModel;
import com.fennetix.uauth.model.CryptoPubKeyModel;
import com.fennetix.uauth.model.ISignatureResult;

public class SignatureResult implements ISignatureResult {
    public String signature;
    public String data;
    public CryptoPubKeyModel pubKeyModel;
    public String keyName;
    public SigningParameters signingParameters;

    public SignatureResult(String keyName) {
        this.keyName = keyName;
        signingParameters = new SigningParameters();
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    @Override
    public SignatureType getSignatureType() {
        // The type is fixed to CRYPTO whatever the fields hold.
        return SignatureType.CRYPTO;
    }

    @Override
    public AttestablePubKeyModel getAttestablePubKeyModel() {
        // The stored CryptoPubKeyModel is returned as the attestable model type, so it may be null
        // until a caller sets pubKeyModel.
        return pubKeyModel;
    }

    @Override
    public String getSigningKeyName() {
        return keyName;
    }

    @Override
    public ISigningParameters getSigningParameters() {
        return signingParameters;
    }

    /**
     * Carries no data; the constructor gives each result its own empty instance, so the getter
     * never returns null.
     */
    public static class SigningParameters implements ISignatureResult.ISigningParameters {
    }
}
