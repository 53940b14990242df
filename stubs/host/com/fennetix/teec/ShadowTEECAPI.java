/*
 * Routes TEEC calls through static maps shared by every test in the JVM. A context must be
 * initialised before a session opens. A session is bound to the app whose key is the destination
 * UUID written as hex, and invoke hands Operation's Java parameter array to that app.
 */
package com.fennetix.teec;

import com.fennetix.tam.agent.tee.AgentTrustedApp;
import com.fennetix.tam.agent.tee.TAInteration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.ble.util.HexCodec;

/**
 * Stand-in for the native library tveec_jni, the TEE driver behind TEECAPI (a device): a
 * Robolectric shadow that keeps the open contexts and sessions and runs the trusted apps it
 * hosts: its own DEMO_TA and the TAM agent's app ({@link AgentTrustedApp}). Results carry the
 * GlobalPlatform codes and return origins (1 client API, 3 TEE, 4 trusted app).
 */
@Implements(TEECAPI.class)
public class ShadowTEECAPI {
    public static final int BAD_PARAMETERS = 0xFFFF0006;
    public static final int BAD_STATE = 0xFFFF0007;
    public static final int ITEM_NOT_FOUND = 0xFFFF0008;
    public static final int NOT_SUPPORTED = 0xFFFF000A;
    public static final int SHORT_BUFFER = 0xFFFF0010;

    /** A trusted app: runs one command over the operation's parameters, answers a TEEC code. */
    public interface TrustedApp {
        int invoke(int command, int paramTypes, Parameter[] params);
    }

    /**
     * The stand-in's own trusted app. Command 1: value 0 in, value 1 out, out.a = a + b.
     * Command 2: memref 0 in, memref 1 out, echoes the bytes.
     */
    public static final String DEMO_TA = "0102030405060708090a0b0c0d0e0f10";

    private static final Map<String, TrustedApp> apps = new HashMap<>();
    private static final Set<Context> contexts = new HashSet<>();
    private static final Map<Session, TrustedApp> sessions = new HashMap<>();

    static {
        apps.put(DEMO_TA, ShadowTEECAPI::demo);
        apps.put(TAInteration.AGENT_TA, new AgentTrustedApp());
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized int TEEC_InitializeContext_native(String name, Context context) {
        contexts.add(context);
        return 0;
    }

    @Implementation
    protected static synchronized void TEEC_FinalizeContext_native(Context context) {
        contexts.remove(context);
    }

    @Implementation
    protected static synchronized int TEEC_OpenSession_native(Context context, Session session, UUID destination,
            int connectionMethod, int connectionData, Operation operation, ReturnOrigin returnOrigin) {
        if (!contexts.contains(context)) {
            return answer(returnOrigin, 1, BAD_STATE);
        }
        TrustedApp app = apps.get(String.format("%08x%04x%04x", destination.getTimeLow(), destination.getTimeMid(),
                destination.getTimeHiAndVersion()) + HexCodec.toHexString(destination.getClockSeqAndNode(), true));
        if (app == null) {
            return answer(returnOrigin, 3, ITEM_NOT_FOUND);
        }
        sessions.put(session, app);
        return 0;
    }

    @Implementation
    protected static synchronized void TEEC_CloseSession_native(Session session) {
        sessions.remove(session);
    }

    @Implementation
    protected static synchronized int TEEC_InvokeCommand_native(Session session, int commandId, Operation operation,
            ReturnOrigin returnOrigin) {
        TrustedApp app = sessions.get(session);
        if (app == null) {
            return answer(returnOrigin, 1, BAD_STATE);
        }
        Parameter[] params = ReflectionHelpers.getField(operation, "params");
        return answer(returnOrigin, 4, app.invoke(commandId, operation.getParamTypes(), params));
    }

    /** Copies a trusted app's answer into an output memref, or asks for a larger one. */
    public static int output(MemoryReference out, byte[] data) {
        out.size = data.length;
        if (data.length > out.buffer.length) {
            return SHORT_BUFFER;
        }
        System.arraycopy(data, 0, out.buffer, 0, data.length);
        return 0;
    }

    private static int answer(ReturnOrigin returnOrigin, int origin, int code) {
        returnOrigin.origin = origin;
        return code;
    }

    private static int demo(int command, int paramTypes, Parameter[] params) {
        if (command == 1 && paramTypes == Operation.ParamTypes(1, 2, 0, 0)) {
            Value in = (Value) params[0];
            ((Value) params[1]).a = in.a + in.b;
            return 0;
        }
        if (command == 2 && paramTypes == Operation.ParamTypes(5, 6, 0, 0)) {
            MemoryReference in = (MemoryReference) params[0];
            byte[] data = new byte[in.size];
            System.arraycopy(in.buffer, 0, data, 0, in.size);
            return output((MemoryReference) params[1], data);
        }
        return command == 1 || command == 2 ? BAD_PARAMETERS : NOT_SUPPORTED;
    }
}
