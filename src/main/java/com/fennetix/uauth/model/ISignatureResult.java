package com.fennetix.uauth.model;

/** A signature made by a UAuth key. */
public interface ISignatureResult {
    String getData();

    String getSignature();

    String getSigningKeyName();

    AttestablePubKeyModel getAttestablePubKeyModel();

    ISigningParameters getSigningParameters();

    /** How the data was signed. */
    interface ISigningParameters {
    }
}
