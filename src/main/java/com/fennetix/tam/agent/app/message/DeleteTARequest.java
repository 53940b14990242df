/*
 * Adds nothing; verify() looks for the key DeleteTATBSRequest in the decoded payload.
 */
package com.fennetix.tam.agent.app.message;

public class DeleteTARequest extends PayloadMessage {
}
