/*
 * Public key from the TEE crypto store, held as strings; construction fails with
 * InvalidKeyException when keyData is null.
 */
package com.fennetix.uauth.model;

import java.security.InvalidKeyException;

/** A public key exported from the TEE crypto store (the app secure key). */
public class CryptoPubKeyModel extends AttestablePubKeyModel {
    public final String name;
    public final KeyType keyType;
    public final String authKeyId;
    public final String keyData;

    public CryptoPubKeyModel(String name, KeyType keyType, String authKeyId, String keyData) throws InvalidKeyException {
        // Only keyData is checked, so name, keyType and authKeyId may be null; a null name gives
        // the message "no key data for null".
        if (keyData == null) {
            throw new InvalidKeyException("no key data for " + name);
        }
        this.name = name;
        this.keyType = keyType;
        this.authKeyId = authKeyId;
        this.keyData = keyData;
    }
}
