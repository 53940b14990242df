/*
 * Read-only view of one signature: the signed data, the signature, the key's name and model, how
 * it was signed, and by which store.
 */
package com.fennetix.uauth.model;

/** A signature made by a UAuth key. */
public interface ISignatureResult {
    String getData();

    String getSignature();

    String getSigningKeyName();

    AttestablePubKeyModel getAttestablePubKeyModel();

    ISigningParameters getSigningParameters();

    SignatureType getSignatureType();

    /** How the data was signed. */
    interface ISigningParameters {
    }

    /** Which key store made the signature. */
    enum SignatureType {
        /**
         * Each constant names the key store that produced the signature.
         */
        CRYPTO, KM3, KM
    }
}
