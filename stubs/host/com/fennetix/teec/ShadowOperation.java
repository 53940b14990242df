/*
 * Robolectric runs these bodies in place of Operation's static initializer and native-structure
 * calls: empty and always successful.
 */
package com.fennetix.teec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for tveec_jni's part of Operation (a device library): no library to load and no
 * native structure to hold; {@link ShadowTEECAPI} reads the parameters from the Java fields.
 */
@Implements(Operation.class)
public class ShadowOperation {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean initNativeStructure() {
        return true;
    }

    @Implementation
    protected boolean finalizeNativeStructure() {
        return true;
    }
}
