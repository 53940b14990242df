/*
 * Exercises the TEEC client API with its native calls shadowed. A context is initialised and a
 * session to the demo TA is opened first. Commands are then invoked with operations whose
 * parameter types are packed up front, and TEE failures come back as exceptions. InvokeCommand
 * needs an open session; after CloseSession the same calls fail with framework exceptions, and
 * FinalizeContext ends the sequence.
 */
package com.fennetix.teec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTEECAPI.class, ShadowOperation.class})
public class TeeClientTest {
    @Test
    public void commandRoundTripAndTeeErrors() throws Exception {
        Context context = new Context();
        Session session = new Session();
        TEECAPI.InitializeContext(null, context);
        TEECAPI.OpenSession(context, session, UUID.StringToUUID(ShadowTEECAPI.DEMO_TA),
                TEECAPI.TEEC_LOGIN_PUBLIC, 0, null, null);

        Operation add = new Operation();
        // The four packed parameter types decide what setParam accepts per slot. Slot 1 is
        // declared with type 2, so it refuses a MemoryReference, returning false, and then accepts
        // a Value.
        add.setParamTypes(Operation.ParamTypes(1, 2, 0, 0));
        Value sum = new Value(0, 0);
        add.setParam(0, new Value(2, 40));
        assertFalse(add.setParam(1, new MemoryReference(4)));
        add.setParam(1, sum);
        // Command 1 adds the two fields of the input value and writes the result into field a of
        // the output value: 2 + 40 gives 42.
        assertEquals(0, TEECAPI.InvokeCommand(session, 1, add, null));
        assertEquals(42, sum.a);

        Operation echo = new Operation();
        echo.setParamTypes(Operation.ParamTypes(5, 6, 0, 0));
        MemoryReference out = new MemoryReference(16);
        echo.setParam(0, new MemoryReference("hello".getBytes()));
        echo.setParam(1, out);
        TEECAPI.InvokeCommand(session, 2, echo, null);
        // Command 2 copies the input bytes into the output buffer and sets its size. Only the
        // first 5 of the 16 bytes are therefore read back.
        assertEquals("hello", new String(out.buffer, 0, out.size));

        ReturnOrigin origin = new ReturnOrigin();
        // An unknown command ID raises TaException and fills the ReturnOrigin passed in. The
        // exception message ends with the return code in lowercase hex.
        TaException unknown = assertThrows(TaException.class, () -> TEECAPI.InvokeCommand(session, 9, echo, origin));
        assertEquals(4, origin.getOrigin());
        assertTrue(unknown.getMessage().endsWith("0xffff000a"));

        TEECAPI.CloseSession(session);
        assertThrows(TeeFrameworkException$TEEC_ERROR_BAD_STATE.class, () -> TEECAPI.InvokeCommand(session, 1, add, null));
        // A UUID with no TA behind it fails at OpenSession with an item-not-found exception rather
        // than a TA error.
        assertThrows(TeeFrameworkException$TEEC_ERROR_ITEM_NOT_FOUND.class, () -> TEECAPI.OpenSession(context, session,
                UUID.StringToUUID("ffffffffffffffffffffffffffffffff"), TEECAPI.TEEC_LOGIN_PUBLIC, 0, null, null));
        TEECAPI.FinalizeContext(context);
    }

    @Test
    public void unlistedTeeErrorStillThrows() {
        // TEE_ERROR_OVERFLOW, from the TEE itself (origin 3)
        assertThrows(TeeFrameworkException.class, () -> TEECAPI.ErrorToException(0xFFFF300F, 3, "TEEC_InvokeCommand"));
    }
}
