package com.fennetix.tam.agent.app.message;

/**
 * Adds nothing; verify() looks for the key GetVerdictTBSRequest in the decoded payload.
 */
public class GetVerdictRequest extends PayloadMessage {
}
