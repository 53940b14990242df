/*
 * Adds nothing; verify() looks for the key GetDeviceStateTBSResponse in the decoded payload.
 */
package com.fennetix.tam.agent.app.message;

public class GetDeviceStateResponse extends PayloadMessage {
}
