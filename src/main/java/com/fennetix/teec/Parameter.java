/*
 * Abstract base for an Operation's values and memory references; its finalize override does
 * nothing.
 */
package com.fennetix.teec;

/**
 * One of the four parameters of an {@link Operation}: a {@link Value} or a {@link MemoryReference}.
 */
public abstract class Parameter {
    @Override
    protected void finalize() {
    }
}
