// Stand-in for the TEE crypto service's client library (a device service): see CryptoKeyManager.
package com.fennetix.crypto;

import java.security.KeyPair;
import java.security.Signature;

/** Operations with a TEE-held key. */
public class CryptoKeyOperation {
    private final String provider;

    public CryptoKeyOperation(String serviceProviderId) {
        if (serviceProviderId == null) {
            throw new CryptoException(-1);
        }
        this.provider = serviceProviderId + "/";
    }

    static KeyPair find(String key) {
        synchronized (CryptoKeyManager.KEYS) {
            KeyPair pair = CryptoKeyManager.KEYS.get(key);
            if (pair == null) {
                throw new CryptoException(4);
            }
            return pair;
        }
    }

    /** Signs the challenge (SHA256withRSA) with the named key: the TEE vouches for it. */
    public byte[] attest(String name, byte[] password, byte[] challenge) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(find(provider + name).getPrivate());
            signature.update(challenge);
            return signature.sign();
        } catch (java.security.GeneralSecurityException e) {
            throw new CryptoException(5);
        }
    }

    public void dispose() {
    }
}
