/*
 * A single check: verify() returns false for a message that fails its own test.
 */
package com.fennetix.tam.agent.app.message;

/**
 * A TSM or TEE message that checks its own integrity before it is forwarded.
 */
public interface IMsgVerify {
    boolean verify();
}
