/*
 * Adds nothing; verify() looks for the key GetDeviceStateTBSRequest in the decoded payload.
 */
package com.fennetix.tam.agent.app.message;

public class GetDeviceStateRequest extends PayloadMessage {
}
