/*
 * Immutable outcome of an authentication: either an error code with an optional message, or code 0
 * with the parameters serialized to JSON through JsonUtils.
 */
package com.fennetix.uauth.model;

import com.fennetix.common.utils.JsonUtils;

/** A UAuth result: code 0 with the parameters (serialized as JSON), or an error code and message. */
public class AuthenticateResult {
    private final int errorCode;
    private final String errorMsg;
    private final String serializedParameters;

    public AuthenticateResult(int errorCode) {
        // Delegates with a null message.
        this(errorCode, null);
    }

    public AuthenticateResult(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        // Error results never carry parameters, so getSerializedParameters returns null for them.
        this.serializedParameters = null;
    }

    public AuthenticateResult(AuthenticateParameters parameters) {
        this.errorCode = 0;
        this.errorMsg = null;
        // Serialized once here, so later setter calls on the same parameters object do not change
        // the stored JSON.
        this.serializedParameters = JsonUtils.toJson(parameters, AuthenticateParameters.class);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getSerializedParameters() {
        return serializedParameters;
    }
}
