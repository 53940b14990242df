/*
 * Adds nothing; verify() looks for the key GetNonceTBSResponse in the decoded payload.
 */
package com.fennetix.tam.agent.app.message;

public class GetNonceResponse extends PayloadMessage {
}
