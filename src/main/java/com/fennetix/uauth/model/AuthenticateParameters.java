/*
 * Mutable bundle that is filled through setters after an authentication and then serialized to
 * JSON by AuthenticateResult; it has no getters.
 */
package com.fennetix.uauth.model;

/** What an authentication hands back: the signed data, the signature and the signing key. */
public class AuthenticateParameters {
    private String data;
    private ISignatureResult.ISigningParameters signingParameters;
    private String signature;
    private String signingKeyName;
    private AttestablePubKeyModel attestablePubKeyModel;

    /**
     * There are only setters: every field starts null and stays null unless it is set before
     * AuthenticateResult serializes the object.
     */
    public void setData(String data) {
        this.data = data;
    }

    public void setSigningParameters(ISignatureResult.ISigningParameters signingParameters) {
        this.signingParameters = signingParameters;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSigningKeyName(String signingKeyName) {
        this.signingKeyName = signingKeyName;
    }

    public void setAttestablePubKeyModel(AttestablePubKeyModel attestablePubKeyModel) {
        this.attestablePubKeyModel = attestablePubKeyModel;
    }

    /** The authenticated subject, signed as JSON. */
    public static class Subject {
        public final String subjectId;
        /**
         * Either field may be null; sceneId is a boxed Integer, not an int.
         */
        public final Integer sceneId;

        public Subject(String subjectId, Integer sceneId) {
            this.subjectId = subjectId;
            this.sceneId = sceneId;
        }
    }
}
