/*
 * Adds nothing; verify() looks for the key DeleteSDTBSResponse in the decoded payload.
 */
package com.fennetix.tam.agent.app.message;

public class DeleteSDResponse extends PayloadMessage {
}
