/*
 * Adds nothing; verify() looks for the key DeleteTATBSResponse in the decoded payload.
 */
package com.fennetix.tam.agent.app.message;

public class DeleteTAResponse extends PayloadMessage {
}
