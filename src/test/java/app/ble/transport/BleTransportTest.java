/*
 * Connects ConnectionHolder.manager to a StandInCar served through CarGattShadow, then checks the
 * BlePacketChannel built on it: pairing, splitting and reassembly of frames, NAK resend, ack
 * timeout retries, heartbeat echo, disconnect, TimeoutTimer reuse and the notify property check.
 * The test class is itself the channel's data listener, pairing listener and result completer, so
 * every outcome lands in the shared events list in arrival order. Time only moves through
 * settle(), which idles the main and worker loopers and advances the clock one reply delay per
 * round. Each test starts after the connect and pairing in connectAndPair have run to completion.
 */
package app.ble.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import app.kpp.async.AsyncResult;
import app.kpp.async.Completer;
import app.ble.callback.BleGattCallback;
import app.ble.car.CarGattShadow;
import app.ble.car.StandInCar;
import app.cache.timeout.TimeoutTimer;
import app.core.ble.sdk.client.config.ConnectionHolder;
import ble.exception.BleException;
import ble.exception.TimeoutException;
import ble.exception.WriteException;

import com.fennetix.ble_sdk.ble.data.BleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarGattShadow.class)
public class BleTransportTest implements BleDataListener.Callback, BlePacketChannel.PairingListener, Completer<byte[]> {
    private StandInCar car;
    private BleDevice device;
    private BlePacketChannel channel;
    /**
     * Holds pairing arrays, exceptions, "sent" markers and answers in arrival order; setup leaves
     * the two pairing frames here, so most tests clear it first.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Set only by onDisConnected.
     */
    private boolean disconnected;

    @Before
    public void connectAndPair() {
        // The final 20 matches the last argument later given to BlePacketChannel; the tests expect
        // 20 data bytes to go out as two frames.
        car = new StandInCar("00:11:22:33:44:55", "TBOX-1", "LSVTEST0000000001", 20);
        device = new BleDevice(car.device, -50, null, 0);
        device.setTag(car.vin);
        ConnectionHolder.manager.connect(RuntimeEnvironment.getApplication(), device, new BleGattCallback() {
            public void onStartConnect(BleDevice d) {}

            public void onConnectSuccess(BleDevice d, BluetoothGatt gatt, int status) {
                // The channel only exists once the main looper has delivered the connection, which
                // is why settle checks it for null.
                channel = new BlePacketChannel(d, new NotifyOperation(d, StandInCar.SERVICE, StandInCar.NOTIFY),
                        new WriteOperation(d, StandInCar.SERVICE, StandInCar.WRITE), null, 20) {};
                // Listening starts the pairing exchange; the settle in setup runs it to the
                // AUTHENTICATED state that pairingAuthenticatesTheChannel asserts.
                channel.startListening(BleTransportTest.this);
            }

            // A failed connect is recorded as an event, so it shows up as an extra entry in tests
            // that do not clear the list.
            public void onConnectFail(BleDevice d, BleException e) { events.add(e); }

            public void onDisConnected(boolean active, BleDevice d, BluetoothGatt gatt, int status) { disconnected = true; }
        });
        settle();
    }

    @After
    public void close() {
        channel.close();
    }

    private void settle() {
        // Both loopers run dry before the clock moves on to the car's next replies.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (channel != null) {
                // The worker looper belongs to the channel, so it can only be idled once the
                // connect callback has created the channel.
                shadowOf(channel.workerThread.getLooper()).idle();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(StandInCar.REPLY_DELAY_MS));
        }
    }

    /**
     * Picks out the frames the car received whose first byte equals the packet type, for example
     * framesOf(5) after a requestResponse of type 5.
     */
    private List<byte[]> framesOf(int type) {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] frame : car.frames) {
            // frame[0] is a signed byte compared with an int, so only types 0 to 127 can match;
            // framesOf(0x90) would find nothing.
            if (frame[0] == type) frames.add(frame);
        }
        return frames;
    }

    private static byte[] bytes(int length) {
        byte[] data = new byte[length];
        // Data runs 1, 2, 3 and so on, e.g. bytes(4) is {1, 2, 3, 4}, so a reordered or truncated
        // packet fails assertArrayEquals.
        for (int i = 0; i < length; i++) data[i] = (byte) (i + 1);
        return data;
    }

    @Test
    public void pairingAuthenticatesTheChannel() {
        assertTrue(car.paired);
        assertEquals(BlePacketChannel.AuthState.AUTHENTICATED, channel.authState);
        assertEquals(2, events.size()); // the car's random (80) and its confirmation (90)
        assertEquals((byte) 0x90, ((byte[]) events.get(1))[0]);
    }

    @Test
    public void twoFrameRequestGetsTwoFrameAnswer() {
        events.clear();
        // Twenty bytes go out as two type-5 frames; the car reassembles them into car.packets and
        // answers with the same bytes, which pipeTo hands to onSuccess as events[0].
        AsyncResult<byte[]> answer = channel.requestResponse(5, bytes(20), 100, new TimeoutTimer(channel.mainHandler));
        settle();
        answer.pipeTo(this);
        assertEquals(2, framesOf(5).size());
        assertArrayEquals(bytes(20), car.packets.get(0));
        assertArrayEquals(bytes(20), (byte[]) events.get(0));
    }

    @Test
    public void nakResendsTheWholePacket() {
        events.clear();
        // The car rejects the first attempt; the test expects the whole packet resent, so frames 0
        // and 2 are identical and four frames arrive in total.
        car.nakOnce = true;
        channel.sendPacket(7, bytes(20), true, 100, this);
        settle();
        assertEquals(4, framesOf(7).size()); // both frames, twice
        assertArrayEquals(framesOf(7).get(0), framesOf(7).get(2));
        // onConnected is the completion this test receives once the resent packet is acknowledged.
        assertEquals("sent", events.get(0));
    }

    @Test
    public void noAckRetriesAfterOneAndAHalfSecondsThenFailsOnTheThird() {
        events.clear();
        // The car never acknowledges; four bytes fit one frame, so each attempt adds exactly one
        // frame.
        car.silent = true;
        channel.sendPacket(5, bytes(4), true, 100, this);
        settle();
        // After each 1.5 s wait the count grows: 1, then 2, then 3; the wait after the third
        // attempt yields a TimeoutException instead of a fourth frame.
        for (int attempt = 1; attempt <= 3; attempt++) {
            assertEquals(attempt, framesOf(5).size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            settle();
        }
        assertEquals(3, framesOf(5).size());
        assertTrue(events.get(0) instanceof TimeoutException);
    }

    @Test
    public void heartbeatIsEchoedAndKeepsTheLink() {
        // Sets the last receive time 59 seconds back, so the assertion below only passes if the
        // heartbeat refreshed it.
        channel.lastReceiveTime = System.currentTimeMillis() - 59_000;
        car.sendHeartbeat();
        settle();
        // The newest frame the car received must be this echo, starting with type 9.
        assertArrayEquals(new byte[]{9, (byte) 0xF1, 0, 0, 0, 0}, car.frames.get(car.frames.size() - 1));
        assertTrue(System.currentTimeMillis() - channel.lastReceiveTime < 5_000);
    }

    @Test
    public void disconnectRequestDropsTheLink() {
        // Writes a raw type-0x0A frame straight through the writer, outside sendPacket; the test
        // expects onDisConnected and no connection left in the manager.
        channel.writer.write(new byte[]{0x0A, (byte) 0xF1, 0, 0, 0, 0}, null);
        settle();
        assertTrue(disconnected);
        assertNull(ConnectionHolder.manager.getConnection(device));
    }

    @Test
    public void firstCarPacketWithSequenceZeroIsKept() {
        events.clear();
        AsyncResult<byte[]> answer = new AsyncResult<>();
        // Registers a pending type-7 response and a timer by hand, as requestResponse would, so
        // receivePacket can be fed a frame without sending anything; its payload is the single
        // last byte 0x42.
        channel.pendingRequests.put(7, new PendingResponse(channel, 7, answer));
        channel.timer = new TimeoutTimer(channel.mainHandler);
        channel.receivePacket(new byte[]{7, (byte) 0xF1, 0, 0, 0, 1, 0x42});
        settle();
        answer.pipeTo(this);
        assertArrayEquals(new byte[]{0x42}, (byte[]) events.get(0));
    }

    @Test
    public void aTimerStartedAgainAfterCancelOrFiringFiresAgain() {
        int[] fired = {0};
        TimeoutTimer timer = new TimeoutTimer(channel.mainHandler);
        // A zero timeout makes the task run at the next idle. Trace: start then cancel fires
        // nothing, start then idle gives 1, and a start after firing gives 2.
        timer.timeoutMillis = 0;
        timer.task = () -> fired[0]++;
        timer.start();
        timer.cancel();
        timer.start();
        shadowOf(Looper.getMainLooper()).idle();
        timer.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fired[0]);
    }

    @Test
    public void subscribingNeedsTheNotifyProperty() {
        events.clear();
        // The WRITE characteristic is used on purpose; the failure arrives without any settle, so
        // it is reported synchronously.
        new NotifyOperation(device, StandInCar.SERVICE, StandInCar.WRITE).subscribe(new NotifyOperation.NotifyListener() {
            public void onSuccess() { events.add("subscribed"); }

            public void onData(byte[] data) {}

            public void onFailure(BleException e) { events.add(e); }
        });
        assertEquals("this characteristic not support notify!", ((WriteException) events.get(0)).description);
    }

    @Override public void onConnected() { events.add("sent"); }

    /**
     * Packets are ignored here; answers reach the test through AsyncResult instead.
     */
    @Override public void onPacket(int ackId, int seq, byte[] packet) {}

    @Override public void onError(BleException error) { events.add(error); }

    @Override public void onPairingData(byte[] data) { events.add(data); }

    @Override public void onSuccess(byte[] result) { events.add(result); }

    @Override public void onFailure(Exception error) { events.add(error); }
}
