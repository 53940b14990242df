/*
 * Response type for a TA update that adds no fields or behaviour to PayloadMessage.
 */
package com.fennetix.tam.agent.app.message;

public class UpdateTAResponse extends PayloadMessage {
}
