/*
 * Adds nothing; verify() looks for the key InstallTATBSResponse in the decoded payload.
 */
package com.fennetix.tam.agent.app.message;

public class InstallTAResponse extends PayloadMessage {
}
