/*
 * Response type for an SD update that adds no fields or behaviour to PayloadMessage.
 */
package com.fennetix.tam.agent.app.message;

public class UpdateSDResponse extends PayloadMessage {
}
