/*
 * Empty base of the public key models; its KeyType is used by the crypto and legacy key models.
 */
package com.fennetix.uauth.model;

/** A public key that the key store can attest. */
public class AttestablePubKeyModel {
    public enum KeyType {
        CRYPTO_ASK, KM
    }
}
