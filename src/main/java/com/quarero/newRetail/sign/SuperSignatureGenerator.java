/*
 * Builds the text to sign from the path and the parameters in TreeMap order, then returns the HMAC
 * as two hex digits per byte.
 */
package com.quarero.newRetail.sign;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request: HMAC-SHA256, keyed by the secret, over the path followed by the parameters
 * sorted by name as key=value pairs joined with "&"; lower-case hex.
 */
public class SuperSignatureGenerator {
    public static String generate(String urlPath, Map<String, String> params, String secret) throws Exception {
        StringBuilder text = new StringBuilder(urlPath);
        String separator = "?";
        // TreeMap sorts names in case-sensitive String order: path /a with b=2, A=x, a=1 gives
        // /a?A=x&a=1&b=2, and a null value signs as b=.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            text.append(separator).append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
            separator = "&";
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        byte[] key = secret.getBytes(StandardCharsets.UTF_8);
        // SecretKeySpec throws on an empty key array, so an empty secret is given a one-byte key.
        mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA256"));
        StringBuilder out = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
            // Negative bytes print as their unsigned value, e.g. -1 as ff, so the 32-byte MAC
            // always gives 64 characters.
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
