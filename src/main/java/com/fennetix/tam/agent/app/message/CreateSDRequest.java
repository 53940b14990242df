/*
 * Adds nothing; verify() looks for the key CreateSDTBSRequest in the decoded payload.
 */
package com.fennetix.tam.agent.app.message;

public class CreateSDRequest extends PayloadMessage {
}
