// Stand-in for the TEE crypto service's client library (a device service): see CryptoKeyManager.
package com.fennetix.crypto.params;

/** Key kinds the TEE crypto store knows. */
public enum KeyType {
    RSA_PUBLIC, RSA_PRIVATE
}
