/*
 * Opens a new TEE context and session for every command to the TAM agent's trusted app, passes the
 * request bytes in and returns the answer bytes. invoke is the only way into the TEE; getDeviceId,
 * AgentServiceClient and AttestationHelper all reach it with their own command codes. No context
 * or session outlives a call, so calls share no state, at the cost of setting up a session each
 * time.
 */
package com.fennetix.tam.agent.tee;

import android.util.Log;

import com.fennetix.teec.Context;
import com.fennetix.teec.MemoryReference;
import com.fennetix.teec.Operation;
import com.fennetix.teec.Session;
import com.fennetix.teec.TEECAPI;
import com.fennetix.teec.TaException;
import com.fennetix.teec.TeeException;
import com.fennetix.teec.UUID;

import java.util.Arrays;

/**
 * Calls into the TAM agent's trusted app through the TEE client API: one session per call, the
 * request in memref 0 and the answer in memref 1.
 */
public final class TAInteration {
    private static final String TAG = "TAInteration";
    /** UUID of the TAM agent trusted app. */
    public static final String AGENT_TA = "7a4d5c10e2b34f6a9c1d0e8f2b3a4c5d";
    /** Forwards one TSM message (JSON) and answers the TEE's message. */
    public static final int CMD_MESSAGE = 1;
    /** Takes "taId/spId" and answers a GetTAInfoResponse. */
    public static final int CMD_TA_INFO = 2;
    public static final int CMD_DEVICE_ID = 3;
    public static final int CMD_ATTEST = 4;
    /**
     * Capacity of the answer buffer, 64 * 1024 = 65536 bytes, allocated anew for every call.
     */
    private static final int ANSWER_SIZE = 64 * 1024;

    private TAInteration() {
    }

    /** The TEE's device id (ASCII), or null when the TEE cannot be reached. */
    public static byte[] getDeviceId() {
        try {
            // Sends an empty request; the command code alone selects the device id.
            return invoke(CMD_DEVICE_ID, new byte[0]);
        } catch (TeeException | TaException e) {
            Log.e(TAG, "device id: " + e.getMessage());
            // Unlike invoke, this method turns a failure into a logged null.
            return null;
        }
    }

    /**
     * May throw TeeException or TaException from any step; the finally blocks below still release
     * whatever was opened.
     */
    public static byte[] invoke(int command, byte[] request) throws TeeException, TaException {
        Context context = new Context();
        Session session = new Session();
        // Null is passed as the TEE name.
        TEECAPI.InitializeContext(null, context);
        try {
            // Uses public login with no connection data and no operation or return origin objects.
            TEECAPI.OpenSession(context, session, UUID.StringToUUID(AGENT_TA), TEECAPI.TEEC_LOGIN_PUBLIC, 0, null, null);
            try {
                Operation operation = new Operation();
                // The types for slots 0 and 1 are set to match the request and answer memrefs
                // below; slots 2 and 3 get type 0 and no parameter.
                operation.setParamTypes(Operation.ParamTypes(5, 6, 0, 0));
                MemoryReference answer = new MemoryReference(ANSWER_SIZE);
                operation.setParam(0, new MemoryReference(request));
                operation.setParam(1, answer);
                TEECAPI.InvokeCommand(session, command, operation, null);
                // Trims the result to answer.size bytes, so a 20-byte answer yields a 20-byte
                // array rather than the full 65536-byte buffer.
                return Arrays.copyOf(answer.buffer, answer.size);
            } finally {
                // Runs before FinalizeContext, so the session is closed while its context still
                // exists.
                TEECAPI.CloseSession(session);
            }
        } finally {
            // Also runs when OpenSession throws; no session was opened then, so only the context
            // is released.
            TEECAPI.FinalizeContext(context);
        }
    }
}
