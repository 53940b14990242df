/*
 * Mutable pair of ints, a and b, for an Operation slot; both are set at construction and open to
 * direct writes.
 */
package com.fennetix.teec;

/**
 * A value parameter (TEEC_Value): two integers passed to or filled by the TEE.
 */
public class Value extends Parameter {
    public int a;
    public int b;

    public Value(int a, int b) {
        this.a = a;
        this.b = b;
    }
}
