/*
 * Checks a message by decoding its payload, parsing it as a JSON object and requiring a key
 * derived from the concrete class name. A null payload, bad Base64 or bad JSON all give false.
 */
package com.fennetix.tam.agent.app.message;

import com.fennetix.tam.agent.app.codec.PayloadDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TSM request or TEE response: {"payload": encoded JSON}. The decoded payload holds the
 * to-be-signed part under the message name with "TBS" before Request or Response, such as
 * InstallTARequest → {"InstallTATBSRequest": {...}}.
 */
public abstract class PayloadMessage implements IMsgVerify {
    private String payload;

    @Override
    public boolean verify() {
        if (payload == null) {
            return false;
        }
        String name = getClass().getSimpleName();
        // Names that do not end in Request are taken to end in Response. DeleteSDResponse, 16
        // characters long, gives cut 8 and the key DeleteSDTBSResponse.
        int cut = name.length() - (name.endsWith("Request") ? 7 : 8);
        try {
            JSONObject tbs = new JSONObject(new String(PayloadDecoder.decode(payload)));
            // Only the key's presence counts; the value under it is not read.
            return tbs.has(name.substring(0, cut) + "TBS" + name.substring(cut));
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
    }
}
