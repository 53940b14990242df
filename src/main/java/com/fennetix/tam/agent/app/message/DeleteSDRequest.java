/*
 * Adds nothing; verify() looks for the key DeleteSDTBSRequest in the decoded payload.
 */
package com.fennetix.tam.agent.app.message;

public class DeleteSDRequest extends PayloadMessage {
}
