/*
 * Stateless helper that maps a payload string to its raw bytes with Android's URL-safe Base64
 * decoding.
 */
package com.fennetix.tam.agent.app.codec;

import android.util.Base64;

/**
 * Decodes the "payload" of TSM and TEE messages: base64url text, padding optional, holding JSON.
 */
public final class PayloadDecoder {
    private PayloadDecoder() {
    }

    public static byte[] decode(String payload) {
        // Malformed input throws IllegalArgumentException, which PayloadMessage.verify turns into
        // false.
        return Base64.decode(payload, Base64.URL_SAFE);
    }
}
