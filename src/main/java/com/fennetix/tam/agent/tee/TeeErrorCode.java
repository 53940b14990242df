/*
 * Maps the GlobalPlatform TEEC_ERROR_* codes to named constants, and fromCode turns a raw code
 * from a failed payload back into its constant.
 */
package com.fennetix.tam.agent.tee;

/**
 * The TEE error codes (GlobalPlatform TEEC_ERROR_*) a trusted app reports in a failed payload.
 */
public enum TeeErrorCode {
    TEEC_ERROR_GENERIC(0xFFFF0000),
    TEEC_ERROR_ACCESS_DENIED(0xFFFF0001),
    TEEC_ERROR_CANCEL(0xFFFF0002),
    TEEC_ERROR_ACCESS_CONFLICT(0xFFFF0003),
    TEEC_ERROR_EXCESS_DATA(0xFFFF0004),
    TEEC_ERROR_BAD_FORMAT(0xFFFF0005),
    TEEC_ERROR_BAD_PARAMETERS(0xFFFF0006),
    TEEC_ERROR_BAD_STATE(0xFFFF0007),
    TEEC_ERROR_ITEM_NOT_FOUND(0xFFFF0008),
    TEEC_ERROR_NOT_IMPLEMENTED(0xFFFF0009),
    TEEC_ERROR_NOT_SUPPORTED(0xFFFF000A),
    TEEC_ERROR_NO_DATA(0xFFFF000B),
    TEEC_ERROR_OUT_OF_MEMORY(0xFFFF000C),
    TEEC_ERROR_BUSY(0xFFFF000D),
    TEEC_ERROR_COMMUNICATION(0xFFFF000E),
    TEEC_ERROR_SECURITY(0xFFFF000F),
    TEEC_ERROR_SHORT_BUFFER(0xFFFF0010),
    TEEC_ERROR_EXTERNAL_CANCEL(0xFFFF0011),
    /**
     * This code is not next to the others: the run ends at 0xFFFF0011 and this one is 0xFFFF3024.
     */
    TEEC_ERROR_TARGET_DEAD(0xFFFF3024);

    /**
     * The hex literals are above Integer.MAX_VALUE, so they are stored as negative int values;
     * compare codes as int, not long.
     */
    private final int code;

    TeeErrorCode(int code) {
        this.code = code;
    }

    /** The error with this code, or null for a code not listed. */
    public static TeeErrorCode fromCode(int code) {
        // A linear scan over values(): fromCode(0xFFFF0008) returns TEEC_ERROR_ITEM_NOT_FOUND,
        // while a code such as 0 finds no match.
        for (TeeErrorCode error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return null;
    }
}
