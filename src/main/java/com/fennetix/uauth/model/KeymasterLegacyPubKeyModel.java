/*
 * Reads the certificate for authKeyName from AndroidKeyStore at construction and keeps its public
 * key as Base64, alongside the given askName, attestation and version. Lookup failures and a
 * missing entry both become InvalidKeyException, so an object exists only for a key the store
 * holds.
 */
package com.fennetix.uauth.model;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.cert.Certificate;

/**
 * A key store auth key whose public key (X.509, Base64 NO_WRAP, read from AndroidKeyStore by
 * name) is attested by a signature of the app secure key named askName.
 */
public class KeymasterLegacyPubKeyModel extends AttestablePubKeyModel {
    public final String authKeyName;
    public final KeyType keyType;
    public final String askName;
    public final String attestation;
    public final String publicKey;
    public final short version;

    public KeymasterLegacyPubKeyModel(String authKeyName, KeyType keyType, String askName, String attestation, short version)
            throws InvalidKeyException {
        Certificate cert;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // A KeyStore must be loaded before it is read; AndroidKeyStore takes no input stream,
            // so null is passed.
            keyStore.load(null);
            cert = keyStore.getCertificate(authKeyName);
        } catch (Exception e) {
            // Any failure from getInstance, load or getCertificate is wrapped, with the original
            // as its cause.
            throw new InvalidKeyException(e);
        }
        if (cert == null) {
            // getCertificate returns null for an alias that has no entry, which ends up here.
            throw new InvalidKeyException("no key " + authKeyName);
        }
        this.authKeyName = authKeyName;
        this.keyType = keyType;
        this.askName = askName;
        // Stored as given; nothing here checks the attestation against the key.
        this.attestation = attestation;
        this.publicKey = Base64.encodeToString(cert.getPublicKey().getEncoded(), Base64.NO_WRAP);
        this.version = version;
    }
}
