package com.fennetix.teec;

/**
 * A TEE context (TEEC_Context): the connection to one TEE, held by the native library.
 */
public class Context {
}
