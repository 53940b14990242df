// Stand-in for the TEE crypto service's client library (a device service): see CryptoKeyManager.
package com.fennetix.crypto.params;

/** What a TEE key may be used for. */
public enum OperationPurpose {
    KEY_PURPOSE_SIGN
}
