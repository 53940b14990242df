/*
 * Adds nothing; verify() looks for the key CreateSDTBSResponse in the decoded payload.
 */
package com.fennetix.tam.agent.app.message;

public class CreateSDResponse extends PayloadMessage {
}
