/*
 * Asks the agent's trusted app for a device attestation over a caller's nonce and returns it as
 * text, or null on any TEE or TA failure.
 */
package com.fennetix.tam.agent.tee;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.fennetix.teec.TaException;
import com.fennetix.teec.TeeException;

import java.nio.charset.StandardCharsets;

/**
 * Asks the agent's trusted app to attest the device over a nonce.
 */
public class AttestationHelper {
    /** The attestation, base64url, or null when the TEE gives none. */
    public String getAttestation(Context context, String nonce) {
        try {
            byte[] attestation = TAInteration.invoke(TAInteration.CMD_ATTEST, nonce.getBytes(StandardCharsets.UTF_8));
            // URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the result on one line;
            // padding is kept.
            return Base64.encodeToString(attestation, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (TeeException | TaException e) {
            Log.e("AttestationHelper", "attestation: " + e.getMessage());
            // Failures are logged rather than thrown, so callers must check for null.
            return null;
        }
    }
}
