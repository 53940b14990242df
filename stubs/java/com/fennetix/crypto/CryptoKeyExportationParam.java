// Stand-in for the TEE crypto service's client library (a device service): see CryptoKeyManager.
package com.fennetix.crypto;

/** An exported public key: the handle it was made under and its X.509 encoding in Base64. */
public class CryptoKeyExportationParam {
    private final String authKeyId;
    private final String keyData;

    public CryptoKeyExportationParam(String authKeyId, String keyData) {
        this.authKeyId = authKeyId;
        this.keyData = keyData;
    }

    public String getAuthKeyId() {
        return authKeyId;
    }

    public String getKeyData() {
        return keyData;
    }
}
