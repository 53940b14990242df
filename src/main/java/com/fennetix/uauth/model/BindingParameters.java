/*
 * Mutable bundle that is filled through setters after a bind, holding the business and application
 * keys, a raw flag and the signature result; BindingResult serializes it to JSON.
 */
package com.fennetix.uauth.model;

import com.fennetix.uauth.UAuthApi;

/** What a bind hands back: the keys and the signature over the binding subject. */
public class BindingParameters {
    private AttestablePubKeyModel businessKey;
    private AttestablePubKeyModel applicationKey;
    /**
     * Stays false until setRaw is called, and the false value is serialized too.
     */
    private boolean raw;
    private ISignatureResult signatureResult;

    public void setBusinessKey(AttestablePubKeyModel businessKey) {
        this.businessKey = businessKey;
    }

    public void setApplicationKey(AttestablePubKeyModel applicationKey) {
        this.applicationKey = applicationKey;
    }

    public void setRaw(boolean raw) {
        this.raw = raw;
    }

    public void setSignatureResult(ISignatureResult signatureResult) {
        this.signatureResult = signatureResult;
    }

    /** The bound subject, signed as JSON. */
    public static class Subject {
        public final String subjectId;
        public final String nonce;
        /**
         * scene is a boxed Integer and may be null, like the string fields.
         */
        public final Integer scene;
        public final UAuthApi.AuthenticatorType type;

        public Subject(String subjectId, String nonce, Integer scene, UAuthApi.AuthenticatorType type) {
            this.subjectId = subjectId;
            this.nonce = nonce;
            this.scene = scene;
            this.type = type;
        }

        /**
         * Only the nonce has a getter; the other fields are read directly as public finals.
         */
        public String getNonce() {
            return nonce;
        }
    }
}
