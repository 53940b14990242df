/*
 * Adds nothing; verify() looks for the key InstallTATBSRequest in the decoded payload.
 */
package com.fennetix.tam.agent.app.message;

public class InstallTARequest extends PayloadMessage {
}
