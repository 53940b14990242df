/*
 * Collects up to four parameters and their packed type codes for one call into the TEE, and owns a
 * native structure created in the constructor and released from finalize. paramTypes packs four
 * 4-bit codes with slot 0 in the low nibble. setParamType or setParamTypes must run before
 * setParam, because setParam checks each parameter's class against the type already stored for its
 * slot. Only the value codes and the temporary memory-reference codes pass checkparamtype.
 */
package com.fennetix.teec;

import android.util.Log;

/**
 * The class is mapping between java and native C
 */

public class Operation {

    // Handle to the native operation structure, managed by the JNI library
    private long mNative;

    ////////////////parameters use for native code to sent to TEE/////////////
    private int paramTypes = 0;
    /**
     * Slot i pairs with nibble i of paramTypes; a slot stays null while its type is TEEC_NONE,
     * since setParam returns before storing.
     */
    private Parameter[] params = new Parameter[4];

    public Operation() {
        initNativeStructure();
    }

    public static int ParamTypes(int t0, int t1, int t2, int t3) {
        // Packs four type codes into one int, slot 0 lowest; e.g. ParamTypes(1, 5, 0, 0) = (5 <<
        // 4) | 1 = 0x51.
        return (t3 << 12) | (t2 << 8) | (t1 << 4) | t0;
    }

    private boolean checkparamtype(int paramtype) {
        switch (paramtype) {
            case 0: // TEEC_NONE
            case 1: // TEEC_VALUE_INPUT
            case 2: // TEEC_VALUE_OUTPUT
            case 3: // TEEC_VALUE_INOUT
            case 5: // TEEC_MEMREF_TEMP_INPUT
            case 6: // TEEC_MEMREF_TEMP_OUTPUT
            case 7: // TEEC_MEMREF_TEMP_INOUT
                return true;
            default:
                return false;
        }
    }

    private native boolean initNativeStructure();

    private native boolean finalizeNativeStructure();

    @Override
    protected void finalize() throws Throwable {
        finalizeNativeStructure();
    }

    public int getParamTypes() {
        return paramTypes;
    }

    public boolean setParam(int index, Parameter param) {
        if (index < 0 || index > 3) {
            Log.e("TKCore_TEEC", "paramIndex error, 0<=paramIndex<=3");
            return false;
        }
        // Reads this slot's nibble from the types already set; e.g. index 2 of 0x0651 gives 6, so
        // a MemoryReference is required.
        int type = (paramTypes >> (index * 4)) & 0xF;
        // Returns true without storing, so anything may be passed for an unused slot.
        if (type == 0) {
            Log.e("TKCore_TEEC", "warning: paramIndex type is TEEC_NONE, provided parameter will be ignored");
            return true;
        }
        switch (type) {
            case 1: // TEEC_VALUE_INPUT
            case 2: // TEEC_VALUE_OUTPUT
            case 3: // TEEC_VALUE_INOUT
                if (!(param instanceof Value)) {
                    Log.e("TKCore_TEEC", "parameter should be instance of Value for param index " + index);
                    return false;
                }
                break;
            case 5: // TEEC_MEMREF_TEMP_INPUT
            case 6: // TEEC_MEMREF_TEMP_OUTPUT
            case 7: // TEEC_MEMREF_TEMP_INOUT
                if (!(param instanceof MemoryReference)) {
                    Log.e("TKCore_TEEC", "parameter should be instance of MemoryReference for param index " + index);
                    return false;
                }
                break;
            default:
                return false;
        }

        // Stored only after the class matches the slot's type, so a rejected parameter leaves the
        // previous one in place.
        params[index] = param;
        return true;
    }

    public boolean setParamType(int index, int type) {
        if (index < 0 || index > 3) {
            Log.e("TKCore_TEEC", "paramIndex error, 0<=paramIndex<=3");
            return false;
        }
        if (!checkparamtype(type)) {
            Log.e("TKCore_TEEC", "setParamType error paramType:" + type + " not support");
            return false;
        }

        int shift = index * 4;
        // Clearing the nibble before OR-ing lets a slot be retyped; e.g. index 2 with type 6 has
        // shift 8, clears bits 8 to 11, then adds 0x600.
        paramTypes &= (~(0xF << shift));
        paramTypes |= (type << shift);
        return true;
    }

    public boolean setParamTypes(int types) {
        int t0 = types & 0xf;
        int t1 = (types >> 4) & 0xf;
        int t2 = (types >> 8) & 0xf;
        int t3 = (types >> 12) & 0xf;
        int ts[] = {t0, t1, t2, t3};
        for (int i = 0; i < ts.length; i++) {
            if (!checkparamtype(ts[i])) {
                Log.e("TKCore_TEEC", "setParamTypes" + " index:" + i + " error paramType:" + ts[i] + " not support");
                return false;
            }
        }
        // All four nibbles are checked before this assignment, so a rejected value leaves the
        // earlier types unchanged.
        paramTypes = types;
        return true;
    }

    static {
        // Loads the JNI library before initNativeStructure can run in any constructor.
        System.loadLibrary("tveec_jni");
    }

}
