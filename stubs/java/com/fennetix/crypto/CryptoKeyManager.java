// Stand-in for the TEE crypto service's client library (a device service: keys held in the TEE).
// Keys live in this process, per service provider id and name; private keys never leave it.
package com.fennetix.crypto;

import android.util.Base64;

import com.fennetix.crypto.params.KeyType;
import com.fennetix.crypto.params.OperationPurpose;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

/** Makes, finds, exports and deletes TEE-held keys of one service provider. */
public class CryptoKeyManager {
    static final Map<String, KeyPair> KEYS = new HashMap<>();
    static final Map<String, String> HANDLES = new HashMap<>();
    private final String provider;

    public CryptoKeyManager(String serviceProviderId) {
        if (serviceProviderId == null) {
            throw new CryptoException(-1);
        }
        this.provider = serviceProviderId + "/";
    }

    public int generateKey(KeyType type, int bits, OperationPurpose purpose, String handle, byte[] password,
                           String name, byte[] seed, byte[] extra) {
        if (type != KeyType.RSA_PRIVATE) {
            return 2;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits);
            synchronized (KEYS) {
                KEYS.put(provider + name, generator.generateKeyPair());
                HANDLES.put(provider + name, handle);
            }
            return 0;
        } catch (Exception e) {
            throw new CryptoException(1);
        }
    }

    public boolean haskey(String name) {
        synchronized (KEYS) {
            return KEYS.containsKey(provider + name);
        }
    }

    public CryptoKeyExportationParam exportKey(KeyType type, String handle, String name, byte[] password) {
        KeyPair pair = CryptoKeyOperation.find(provider + name);
        if (type != KeyType.RSA_PUBLIC || !handle.equals(HANDLES.get(provider + name))) {
            throw new CryptoException(3);
        }
        return new CryptoKeyExportationParam(handle, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    public int deleteKey(String name) {
        synchronized (KEYS) {
            HANDLES.remove(provider + name);
            return KEYS.remove(provider + name) == null ? 4 : 0;
        }
    }

    public void dispose() {
    }
}
