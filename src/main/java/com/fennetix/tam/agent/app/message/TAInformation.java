/*
 * Wraps the TEE agent's GetTAInfoResponse as one encoded payload string and does no decoding
 * itself.
 */
package com.fennetix.tam.agent.app.message;

/**
 * The TEE agent's GetTAInfoResponse: an encoded payload holding a {@link TAInformationTBS}.
 */
public class TAInformation {
    private String payload;

    public String getPayload() {
        return payload;
    }
}
