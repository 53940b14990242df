/*
 * Key store key with its certificate chain, each certificate turned into one line of Base64 at
 * construction. An empty chain or an encoding failure becomes InvalidKeyException. Stub is one
 * shared instance with no fields set.
 */
package com.fennetix.uauth.model;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

/** A key store key with its attestation chain, leaf first, each certificate Base64 (NO_WRAP). */
public class Keymaster3PubKeyModel extends AttestablePubKeyModel {
    /** Stands for the application key where the attested chain itself vouches for the app. */
    public static final Keymaster3PubKeyModel Stub = new Keymaster3PubKeyModel();

    public String alias;
    public String[] certificates;
    public short version;

    /**
     * Leaves alias and certificates null and version 0; only Stub is built through this
     * constructor.
     */
    private Keymaster3PubKeyModel() {
    }

    public Keymaster3PubKeyModel(String alias, Certificate[] chain, short version) throws InvalidKeyException {
        // Both a null chain and a zero-length chain fail, so certificates has at least one entry
        // on every object except Stub.
        if (chain == null || chain.length == 0) {
            throw new InvalidKeyException("no certificate chain for " + alias);
        }
        this.alias = alias;
        this.version = version;
        certificates = new String[chain.length];
        try {
            for (int i = 0; i < chain.length; i++) {
                certificates[i] = Base64.encodeToString(chain[i].getEncoded(), Base64.NO_WRAP);
            }
        } catch (CertificateEncodingException e) {
            // A single certificate that cannot be encoded discards the whole model; the cause is
            // kept inside the InvalidKeyException.
            throw new InvalidKeyException(e);
        }
    }
}
