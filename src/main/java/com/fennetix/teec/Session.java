package com.fennetix.teec;

/**
 * A session (TEEC_Session) with one trusted application, held by the native library.
 */
public class Session {
}
