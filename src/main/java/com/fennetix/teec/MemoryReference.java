/*
 * Holds one byte array and its length for a memory-reference slot of an Operation; the int
 * constructor allocates a zero-filled buffer, while the array constructor wraps the caller's own
 * array and takes its length.
 */
package com.fennetix.teec;

/**
 * Memory reference uses shared memory between the client and the TEE. MemoryReference can be either input or output buffer.
 *
 */
public class MemoryReference extends Parameter {
    //
    // Public API
    //
    /**
     * Buffer used for sharing data between secure world and normal world
     */
    public byte buffer[];
    public int size;

    public MemoryReference() {
    }

    public MemoryReference(int isize) {
        size = isize;
        buffer = new byte[size];
    }

    public MemoryReference(byte[] ibuffer) {
        buffer = ibuffer;
        size = buffer.length;
    }

    @Override
    protected void finalize() {
        super.finalize();
    }
}
