/*
 * Runs the TAM client against an in-process TsmServer and follows each over-the-air operation
 * through the progress events the client reports. setUp publishes version 1.0 of one TA, builds a
 * client bound to the server's URL and connects the agent; tearDown closes the server. Install,
 * update and delete finish asynchronously. Each test therefore starts one operation and drains its
 * events with session before it starts the next one or reads the TA's stored info.
 */
package com.fennetix.tam.agent.app.tsmclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennetix.tam.agent.app.API.ClientProgress;
import com.fennetix.tam.agent.app.API.ClientState;
import com.fennetix.tam.agent.app.API.StatusResult;
import com.fennetix.tam.tsm.TsmServer;
import com.fennetix.teec.ShadowOperation;
import com.fennetix.teec.ShadowTEECAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The TEE calls go through ShadowTEECAPI and ShadowOperation, so the client runs without a device
 * TEE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTEECAPI.class, ShadowOperation.class})
public class TsmClientTest {
    private static final String SP = "sp-0001";
    private static final String TOKEN = "operator-token";
    private static final String TA = "00112233445566778899aabbccddeeff";

    // The client's callbacks fill this queue and the test thread drains it, hence a blocking
    // queue. Progress events arrive as state names; results arrive as the result, a space, then
    // the message.
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private TsmServer tsm;
    private TsmClientImpl client;

    @Before
    public void setUp() throws Exception {
        tsm = new TsmServer(SP, TOKEN);
        tsm.publish(TA, "1.0");
        client = new TsmClientImpl(RuntimeEnvironment.getApplication(), new ClientProgress() {
            @Override
            public void progress(ClientState state) {
                events.add(state.name());
            }

            @Override
            public void result(StatusResult result, String message) {
                events.add(result + " " + message);
            }
        }, tsm.url());
        client.connectTAMAgent();
    }

    @After
    public void tearDown() {
        tsm.close();
    }

    /** The events of one OTA session, up to its result. */
    private String session() throws InterruptedException {
        StringBuilder out = new StringBuilder();
        String event;
        do {
            // Each event is awaited for up to 60 seconds. A timeout yields null, which is appended
            // as "null" and ends the loop, so the caller's assertion fails on the partial trace
            // instead of hanging.
            event = events.poll(60, TimeUnit.SECONDS);
            out.append(event).append('|');
        } while (event != null && !event.startsWith("SUCCESS") && !event.startsWith("OTA_ERROR "));
        return out.toString();
    }

    @Test
    public void installVersionUpdateDelete() throws Exception {
        client.InstallTA(SP, TOKEN, TA);
        assertEquals("OTA_CONNECTING_TSM|OTA_FINISHED_PROVISIONING|SUCCESS OTA Success|", session());
        assertEquals("1.0", client.getLatestTAVersion(SP, TOKEN, TA));
        // getTAInfo returns the installed TA's record as JSON bytes carrying taid, spid and
        // version, in that order.
        assertEquals("{\"taid\":\"" + TA + "\",\"spid\":\"" + SP + "\",\"version\":\"1.0\"}", new String(client.getTAInfo(TA, SP)));

        // Publishing 2.0 on the server is what gives UpdateTA a newer version to fetch. After the
        // update, both the server query and the stored record report 2.0.
        tsm.publish(TA, "2.0");
        client.UpdateTA(SP, TOKEN, TA);
        assertTrue(session().endsWith("SUCCESS OTA Success|"));
        assertEquals("2.0", client.getLatestTAVersion(SP, TOKEN, TA));
        assertTrue(new String(client.getTAInfo(TA, SP)).contains("\"version\":\"2.0\""));

        client.DeleteTA(SP, TOKEN, TA);
        assertTrue(session().endsWith("SUCCESS OTA Success|"));
        assertNull(client.getTAInfo(TA, SP));
    }

    @Test
    public void failingStatusEndsTheSession() throws Exception {
        // The server refuses any token other than TOKEN. The refusal arrives as an error result
        // whose message carries the server's reason.
        client.InstallTA(SP, "forged-token", TA);
        String refused = session();
        assertTrue(refused, refused.contains("OTA_ERROR OTA Error:") && refused.contains("invalid operator token"));
        // The refused install stored nothing, so this delete also ends in an error, with a
        // not-installed message.
        client.DeleteTA(SP, TOKEN, TA);
        assertTrue(session().contains("is not installed"));
        // A version query with a refused token yields null rather than an exception.
        assertNull(client.getLatestTAVersion(SP, "forged-token", TA));
    }

    @Test
    public void serverVersionAgentAndLicenceGate() {
        assertEquals(TsmServer.VERSION, client.getTAMVersion());
        assertNull(client.getAttestation("nonce"));
        assertTrue(ShadowLog.getLogsForTag("TAMAClientImpl").stream().anyMatch(l -> l.msg.contains("not connected")));
        // Once disconnectTAMAgent reports true, TA info lookups return null.
        assertTrue(client.disconnectTAMAgent());
        assertNull(client.getTAInfo(TA, SP));
    }
}
