/*
 * Cuts outgoing payloads into framed BLE writes and rebuilds incoming frames into whole packets.
 * Completed packets are matched to pending requests, and a pairing handshake runs over
 * indications. sendPacket builds a frame queue into a Transmission and posts its first write to
 * the worker thread. Ack frames parsed by receivePacket then drive the next frame, a retry or
 * completion through the Transmission's runnables. requestResponse registers a completer keyed by
 * command type before sending, and dispatchResponse removes it and completes it on the main
 * thread. The sending flag admits one transmission at a time, and receivePacket keeps receiveState
 * and receiveBuffer across calls, so the frames of one packet must be fed to it in order.
 */
package app.ble.transport;

import dorletec.BleConnector;
import dorletec.KeyChannel;
import dorletec.KeyConnection;

import ble.exception.BleException;
import ble.exception.BusyException;
import app.ble.util.HexCodec;
import app.ble.util.LogBridgeHolder;
import app.ble.util.TlvBuffer;
import app.kpp.async.AsyncResult;
import app.kpp.async.Completer;
import app.cache.timeout.TimeoutTimer;
import app.authresult.StringUtils2;
import app.telteno.AppUtils2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.fennetix.ble_sdk.ble.data.BleDevice;
import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BlePacketChannel
        implements BleChannel, Closeable {
    /**
     * Background looper thread started in the constructor. Frame writes and retries are posted to
     * it, and close quits it after posting the teardown tasks.
     */
    public final HandlerThread workerThread;

    public final Handler workerHandler;

    /**
     * Handler on the main looper; dispatchResponse completes pending responses through it.
     */
    public final Handler mainHandler;

    /**
     * Set by sendPacket with compareAndSet, so a second send during a running one fails with
     * BusyException. It is cleared when no frame is left after a write ack, or when retry gives
     * up.
     */
    public AtomicBoolean sending = new AtomicBoolean(false);

    /**
     * Completers keyed by command type, guarded by synchronizing on the map itself. It holds at
     * most one per type, because requestResponse rejects a key that is already present.
     */
    public final Map<Integer, Completer<byte[]>> pendingRequests = new HashMap<>();

    public final BleDevice device;

    public final BleWriter writer;

    public final NotifyOperation notifyOperation;

    public final IndicateOperation indicateOperation;

    public AuthState authState;

    public TimeoutTimer timer;

    public PairingListener listener;

    /**
     * Time of startListening or of the last accepted heartbeat; dispatchResponse compares each
     * type 9 packet against it with a 60-second window.
     */
    public long lastReceiveTime;

    public final Runnable bondCheckTask;

    public final Runnable authTimeoutTask;

    /**
     * Largest frame size including the 6-byte header. Non-160 payloads are cut into chunks of mtu
     * - 6 bytes, and an incoming start frame is read as mtu - 6 payload bytes.
     */
    public final int mtu;

    /**
     * Incremented before use only for types 160, 5, 7, 12 and 13; all other types send sequence 0.
     * As a short it becomes negative after 32767.
     */
    public short sequence = 0;

    // -1 until the first type 5/7 packet arrives, so that a first packet with seq 0 is kept.
    public short lastAckSequence = -1;

    /**
     * Payload bytes collected so far for the packet being rebuilt. It is set to null after an
     * out-of-order frame and replaced by a new empty array on the next single or start frame.
     */
    public byte[] receiveBuffer;

    /**
     * Frames still expected. It is set from the start frame's state and lowered by one per frame,
     * becomes -1 once a packet is complete, and -2 after an out-of-order frame; at -2 continuation
     * frames are ignored until a single or start frame arrives.
     */
    public int receiveState;

    /**
     * Most recent transmission built by sendPacket; incoming ack frames are routed to it.
     */
    public Transmission transmission;

    public int authRetries = 0;

    /**
     * handleIndication passes both pairing indications to onPairingData as the complete raw value,
     * header byte included.
     */
    public interface PairingListener {
        void onPairingData(byte[] data);

        void onError(BleException error);
    }

    /**
     * handleIndication sets AUTHENTICATING when the challenge indication (-128) arrives and
     * AUTHENTICATED on the confirmation (-112).
     */
    public enum AuthState {
        NONE, AUTHENTICATING, AUTHENTICATED
    }

    /**
     * One outgoing payload already cut into frames, with its position, retry counters and the
     * runnables that step through it on the worker handler. Each instance owns its own task
     * objects, so removeCallbacks(retryRunnable) cancels only this transmission's timeout.
     */
    class Transmission {

        public final BlePacketChannel channel = BlePacketChannel.this;

        public final Queue<byte[]> packets;

        public final int totalLength;

        public final boolean waitForAck;

        public final long timeoutMillis;

        public final BleDataListener.Callback sendCallback;

        /**
         * Replaced by a fresh iterator over packets on retry, so the whole queue is resent from
         * its first frame.
         */
        public Iterator<byte[]> packetIterator;

        public int attempt = 0;

        /**
         * Counts restarts of the whole transmission; the third failure ends it with an error.
         */
        public int failures = 0;

        public int writeRetries = 0;

        /**
         * Index of currentPacket in packets: -1 before the first write, 0 while the first frame is
         * written; writeNext uses 0 to make the first frame wait for an ack.
         */
        public int lastIndex = -1;

        public byte[] currentPacket;

        /**
         * Whether the frame just written expects an ack; onAckReceived advances only while this is
         * true.
         */
        public boolean awaitingAck = false;

        /**
         * True for type 160 payloads, where every frame waits for an ack; otherwise only the first
         * and last frames do.
         */
        public boolean ackEveryFrame;

        public Runnable sendRunnable = new SendNextTask(this);

        public Runnable frameDoneRunnable = new FrameDoneTask(this);

        public Runnable retryRunnable = new PackageTimeoutTask(this);

        public Runnable frameWrittenRunnable = new FrameWrittenTask(this);

        public WriteOperation.WriteListener writeCallback = new WriteListenerAdapter(this);

        public Transmission(Queue<byte[]> packets, int totalLength, boolean waitForAck, long timeoutMillis, boolean ackEveryFrame,
                     BleDataListener.Callback sendCallback) {
            this.packets = packets;
            this.totalLength = totalLength;
            this.waitForAck = waitForAck;
            this.timeoutMillis = timeoutMillis;
            this.sendCallback = sendCallback;

            this.packetIterator = packets.iterator();
            this.ackEveryFrame = ackEveryFrame;
        }

        /**
         * Restarts the transmission from its first frame, or on the third failure clears the
         * sending flag and reports err. For example, failures 1 and 2 repost sendRunnable; at 3
         * the callback gets err and nothing is posted.
         */
        public static void retry(BlePacketChannel.Transmission transmission, BleException err) {
            transmission.failures++;
            if ((transmission.failures >= 3)) {
                transmission.getOuter().sending.set(false);
                if (transmission.sendCallback != null)
                    transmission.sendCallback.onError(err);
                return;
            }

            // Every per-attempt counter is reset so the resend starts like a new transmission;
            // iterating does not consume the packets queue, so all frames are still there.
            transmission.packetIterator = transmission.packets.iterator();
            transmission.lastIndex = -1;
            transmission.attempt = 0;
            transmission.writeRetries = 0;
            transmission.getOuter().workerHandler.post(transmission.sendRunnable);
        }

        /**
         * Cancels this transmission's pending timeout. Once no frame is left, it clears the
         * sending flag, which lets the next sendPacket through.
         */
        public void onWriteAck() {
            workerHandler.removeCallbacks(retryRunnable);
            if (!packetIterator.hasNext()) sending.set(false);
        }

        /**
         * Decides whether the current frame must wait for an ack, then writes it. Without
         * ackEveryFrame, a 3-frame payload waits at lastIndex 0 and at the last frame, while the
         * middle frame does not wait.
         */
        public static void writeNext(BlePacketChannel.Transmission transmission, boolean ackEveryFrame) {
            if (ackEveryFrame) {
                transmission.awaitingAck = transmission.waitForAck;
            } else {
                transmission.awaitingAck = transmission.waitForAck && (transmission.lastIndex == 0
                        || !transmission.packetIterator.hasNext());
            }

            LogBridgeHolder.debug(StringUtils2.newStringBuilder("Do write ")
                    .append(HexCodec.toHex(transmission.currentPacket))
                    .toString());
            // The outcome of the write is reported to writeCallback, not returned here.
            transmission.getOuter().writer.write(transmission.currentPacket, transmission.writeCallback);
        }

        private BlePacketChannel getOuter() {
            return BlePacketChannel.this;
        }

        /**
         * The retry timeout is cancelled first, so even an unexpected ack stops it. When an ack
         * was expected, frameDoneRunnable runs at once on the calling thread rather than being
         * posted.
         */
        public void onAckReceived() {
            workerHandler.removeCallbacks(retryRunnable);
            if (this.awaitingAck)
                frameDoneRunnable.run();
            else {
                LogBridgeHolder.warn("Not waiting but ack packet received");
            }
        }
    }

    /**
     * Starts the worker thread at construction. The bond-check and auth-timeout tasks are created
     * once, so close can remove them by identity.
     */
    public BlePacketChannel(BleDevice device, NotifyOperation notifyOperation, BleWriter writer, IndicateOperation indicateOperation, int mtu) {
        this.device = device;
        this.writer = writer;
        this.notifyOperation = notifyOperation;
        this.indicateOperation = indicateOperation;
        this.mtu = mtu;

        this.workerThread = new HandlerThread("splitWriter");
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.bondCheckTask = new BondCheckTask(this, device);

        this.authTimeoutTask = new AuthTimeoutTask(this);
    }

    // Accessors for the helper tasks and callbacks of this package.
    static AuthState getAuthState(BlePacketChannel owner) { return owner.authState; }

    static void setAuthState(BlePacketChannel owner, AuthState state) { owner.authState = state; }

    static PairingListener getListener(BlePacketChannel owner) { return owner.listener; }

    static void setListener(BlePacketChannel owner, PairingListener listener) { owner.listener = listener; }

    static Handler getWorkerHandler(BlePacketChannel owner) { return owner.workerHandler; }

    static Runnable getAuthTimeoutTask(BlePacketChannel owner) { return owner.authTimeoutTask; }

    static void receivePacketFor(BlePacketChannel owner, byte[] packet) { owner.receivePacket(packet); }

    static void handleIndicationFor(BlePacketChannel owner, byte[] value) { owner.handleIndication(value); }

    static BleDevice getDevice(BlePacketChannel owner) { return owner.device; }

    static void triggerAuthRequest(BlePacketChannel owner) { owner.requestAuthChallenge(); }

    static Transmission getTransmission(BlePacketChannel owner) { return owner.transmission; }

    static int getAuthRetries(BlePacketChannel owner) { return owner.authRetries; }

    static void setAuthRetries(BlePacketChannel owner, int authRetries) { owner.authRetries = authRetries; }

    static void incrementAuthRetries(BlePacketChannel owner) { owner.authRetries++; }

    static IndicateOperation getIndicateOperation(BlePacketChannel owner) { return owner.indicateOperation; }

    static NotifyOperation getNotifyOperation(BlePacketChannel owner) { return owner.notifyOperation; }

    static TimeoutTimer getTimer(BlePacketChannel owner) { return owner.timer; }

    static void setTimer(BlePacketChannel owner, TimeoutTimer timer) { owner.timer = timer; }

    static AtomicBoolean getSendingFlag(BlePacketChannel owner) { return owner.sending; }

    /**
     * Cancels the scheduled bond check and auth timeout, then queues CloseTask and PostCloseTask.
     * quitSafely still delivers messages already due, so both tasks run in that order, while
     * delayed messages not yet due are dropped.
     */
    @Override
    public void close() {
        this.workerHandler.removeCallbacks(this.bondCheckTask);
        this.workerHandler.removeCallbacks(this.authTimeoutTask);

        this.workerHandler.post(new CloseTask(this));

        this.workerHandler.post(new PostCloseTask(this));

        this.workerThread.quitSafely();
    }

    // Frame header: type (1), state (1), sequence (2), payload length (2).
    // State 241 marks a single frame, a state above 160 starts a multi-frame packet,
    // lower states count the frames still to come.
    public final void receivePacket(byte[] packet) {
        // Anything shorter than the 6-byte header is ignored, with no ack sent.
        if ((packet == null) || (packet.length < 6))
            return;
        if (packet[0] != 15) {
            LogBridgeHolder.debug(StringUtils2.newStringBuilder("data content: ")
                    .append(HexCodec.toHex(packet))
                    .append("data length")
                    .append(packet.length)
                    .toString());
        }

        // Frames starting with -96 or -94 take the second branch, which acks with type byte -95
        // instead of 1 and also parses the -96 and -94 ack formats. All other types are handled
        // here.
        if ((packet[0] != -96) && (packet[0] != -94)) {
            ByteBuffer reader = ByteBuffer.wrap(packet).order(ByteOrder.BIG_ENDIAN);
            byte cmdType = reader.get();
            LogBridgeHolder.debug("DATA Type: " + cmdType);

            int state = reader.get();

            short seq = reader.getShort();

            int len = reader.getShort();

            // Java bytes and shorts are signed, so state and length are widened to unsigned: a
            // state byte of -15 becomes 241, and a length read as -1 becomes 65535.
            if (state < 0) {
                state += 256;
            }
            if (len < 0) {
                len += 65536;
            }
            LogBridgeHolder.debug("DATA LEN: " + len);

            // A single frame must hold at least its declared length; otherwise it is nacked with
            // code 12 and the reassembly state is left as it was.
            if (state == 241) {
                if (len > packet.length - 6) {
                    LogBridgeHolder.error("error when receive package!");
                    sendAck((byte) 1, packet, 12);
                    return;
                }

                this.receiveState = 1;
                this.receiveBuffer = new byte[0];
            } else if (state > 160) {
                if (this.mtu > packet.length) {
                    LogBridgeHolder.error("error when receive package!");
                    return;
                } else {
                    this.receiveState = state - 160;
                    this.receiveBuffer = new byte[0];
                    len = this.mtu - 6;
                }
            } else {
                // After an out-of-order frame, continuation frames are dropped silently until a
                // new single or start frame resets the state.
                if (this.receiveState == -2) {
                    return;
                }

                if (len > packet.length - 6) {
                    LogBridgeHolder.error("error when receive package!");
                    return;
                }

                // Continuation frames must count down by exactly one: with receiveState 3 the next
                // state must be 2, then 1. Any other state is nacked with code 10 and the partial
                // buffer is discarded.
                if (this.receiveState == (state + 1)) {
                    this.receiveState = state;
                } else {
                    LogBridgeHolder.error("Received packet reordered or dropped");
                    sendAck((byte) 1, packet, 10);
                    this.receiveState = -2;
                    this.receiveBuffer = null;

                    return;
                }
            }

            // Types 5 and 7 are acked on a single frame, a start frame or the last continuation
            // frame (state 1). The calling thread then sleeps 200 ms before the payload is
            // processed.
            if (((cmdType == 5) || (cmdType == 7)) && ((state >= 160) || (state == 1))) {
                sendAck((byte) 1, packet, 0);
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                }
            }

            // For types 5 and 7, a packet whose sequence equals the last completed one counts as a
            // retransmission and is not rebuilt, though the ack above has still been sent for it.
            if ((cmdType != 5) && (cmdType != 7) || (seq != this.lastAckSequence)) {
                // The declared len bytes after the 6-byte header are appended to a new array
                // holding the earlier payload.
                byte[] buf = new byte[this.receiveBuffer.length + len];
                System.arraycopy(this.receiveBuffer, 0, buf, 0, this.receiveBuffer.length);
                System.arraycopy(packet, 6, buf, this.receiveBuffer.length, len);
                this.receiveBuffer = buf;
                // receiveState reaches 1 on a single frame or on the last continuation frame.
                // Setting -1 marks that no packet is in progress, so a stray continuation frame
                // fails the countdown check and is nacked.
                if (this.receiveState == 1) {
                    this.receiveState = -1;

                    LogBridgeHolder.debug(StringUtils2.newStringBuilder("package received: ")
                            .append(HexCodec.toHex(this.receiveBuffer))
                            .toString());

                    if ((cmdType == 5) || (cmdType == 7)) {
                        // Remembered for the duplicate check above; only completed packets of
                        // types 5 and 7 update it.
                        this.lastAckSequence = seq;
                    } else if (cmdType == 50) {
                        LogBridgeHolder.debug(StringUtils2.newStringBuilder("Version:")
                                .append(new String(this.receiveBuffer))
                                .toString());
                    }

                    // Type 2 is an ack from the peer. Payload bytes 0-1 are skipped, byte 2 names
                    // the acked command and byte 3 is its status. Status 0 advances the
                    // transmission; any other status cancels the timeout and posts a NakTask with
                    // the status.
                    if (cmdType == 2) {
                        ByteBuffer ackReader = ByteBuffer.wrap(this.receiveBuffer).order(ByteOrder.BIG_ENDIAN);
                        ackReader.getShort();
                        byte ackedCmd = ackReader.get();
                        byte status = ackReader.get();
                        if ((ackedCmd == 5) || (ackedCmd == 7) ||
                                (ackedCmd == 12) || (ackedCmd == 13)) {
                            if (transmission != null) {
                                if (status == 0) {
                                    transmission.onAckReceived();
                                } else {
                                    workerHandler.removeCallbacks(transmission.retryRunnable);
                                    workerHandler.post(new NakTask(transmission, status));
                                }
                            } else {
                                LogBridgeHolder.warn("No transmission but ack packet received");
                            }
                        } else {
                            LogBridgeHolder.warn("Drop ack to invalid type " + ackedCmd);
                        }
                    } else {
                        // Every other completed packet goes to dispatchResponse, which answers
                        // heartbeats or completes a waiting request of the same type.
                        dispatchResponse(cmdType, receiveBuffer);
                    }
                }

            } else {
                LogBridgeHolder.warn("Useless retransmission, dropped");
            }
        } else {
            // Any -96 or -94 frame first counts as a write ack for the current transmission.
            // Pending requests of types 5 and 7 are then dropped without being completed.
            if (transmission != null) {
                transmission.onWriteAck();

                removePendingRequest(5);
                removePendingRequest(7);
            }
            ByteBuffer reader = ByteBuffer.wrap(packet).order(ByteOrder.BIG_ENDIAN);
            byte cmdType = reader.get();
            int state = reader.get();

            short seq = reader.getShort();

            int len = reader.getShort();

            if (state < 0) {
                state += 256;
            }
            if (len < 0) {
                len += 65536;
            }
            LogBridgeHolder.debug("DATA LEN: " + len);

            if (state == 241) {
                if (len > packet.length - 6) {
                    LogBridgeHolder.error("error when receive package!");
                    sendAck((byte) -95, packet, 12);
                    return;
                }

                this.receiveState = 1;
                this.receiveBuffer = new byte[0];
            } else if (state > 160) {
                if (this.mtu > packet.length) {
                    LogBridgeHolder.error("error when receive package!");
                    return;
                } else {
                    this.receiveState = state - 160;
                    this.receiveBuffer = new byte[0];
                    len = this.mtu - 6;
                }
            } else {
                if (this.receiveState == -2) {
                    return;
                }

                if (len > packet.length - 6) {
                    LogBridgeHolder.error("error when receive package!");
                    return;
                }

                if (this.receiveState == (state + 1)) {
                    this.receiveState = state;
                } else {
                    LogBridgeHolder.error("Received packet reordered or dropped");
                    sendAck((byte) -95, packet, 10);
                    this.receiveState = -2;
                    this.receiveBuffer = null;

                    return;
                }
            }

            // Unlike the first branch, -96 frames are acked here too, besides 5 and 7, and the ack
            // uses type byte -95.
            if ((cmdType == -96 || cmdType == 5 || cmdType == 7) && ((state >= 160) || (state == 1))) {
                sendAck((byte) -95, packet, 0);
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                }
            }

            // Same duplicate rule as the first branch, checked before the payload is appended.
            if ((cmdType == 5 || cmdType == 7) && (seq == this.lastAckSequence)) {
                LogBridgeHolder.warn("Useless retransmission, dropped");
            } else {
                byte[] buf = new byte[this.receiveBuffer.length + len];
                System.arraycopy(this.receiveBuffer, 0, buf, 0, this.receiveBuffer.length);
                System.arraycopy(packet, 6, buf, this.receiveBuffer.length, len);
                this.receiveBuffer = buf;

                if (this.receiveState == 1) {
                    this.receiveState = -1;

                    LogBridgeHolder.debug(StringUtils2.newStringBuilder("package received: ")
                            .append(HexCodec.toHex(this.receiveBuffer))
                            .toString());

                    if ((cmdType == 5) || (cmdType == 7)) {
                        this.lastAckSequence = seq;
                    }

                    // A completed -96 payload is read little-endian: byte 0 is a sub-type and byte
                    // 1 a state. Sub-type 1 is dispatched as a response, and sub-type 2 with state
                    // 0 advances the transmission.
                    switch (cmdType) {
                        case -96:
                            ByteBuffer buffer = ByteBuffer.wrap(this.receiveBuffer).order(ByteOrder.LITTLE_ENDIAN);
                            byte ackPkgType = buffer.get();
                            byte ackState = buffer.get();
                            switch (ackPkgType) {
                                case 1:
                                    dispatchResponse(cmdType, this.receiveBuffer);
                                    break;
                                case 2:
                                    if (ackState == 0) {
                                        LogBridgeHolder.error("Do next");
                                        if (transmission != null) {
                                            transmission.onAckReceived();
                                        }
                                    } else if (ackState == 35) {
                                        short offset = buffer.getShort();
                                        short length = buffer.getShort();
                                        int crc32 = buffer.getInt();
                                    }
                                    break;
                            }
                            break;
                        case -94:
                            // A -94 payload uses the type 2 layout of the first branch. Only an
                            // ack for -96 with status 0 counts, and it goes to onWriteAck rather
                            // than onAckReceived.
                            ByteBuffer ackReader = ByteBuffer.wrap(this.receiveBuffer).order(ByteOrder.BIG_ENDIAN);
                            ackReader.getShort();
                            byte ackedCmd = ackReader.get();
                            byte status = ackReader.get();
                            if (ackedCmd == -96) {
                                if (transmission != null) {
                                    if (status == 0) {
                                        transmission.onWriteAck();
                                    } else {
                                        LogBridgeHolder.debug("nak" + status);
                                    }
                                } else {
                                    LogBridgeHolder.warn("No transmission but ack packet received");
                                }
                            } else {
                                LogBridgeHolder.warn("Drop ack to invalid type " + ackedCmd);
                            }
                            break;
                        default:
                            dispatchResponse(cmdType, this.receiveBuffer);
                            break;
                    }
                }

            }
        }
    }

    /**
     * Resets the heartbeat clock, schedules the bond check after 500 ms and queues
     * ProtocolStartTask on the worker thread. The listener is passed to that task rather than
     * stored here.
     */
    public void startListening(PairingListener listener) {
        this.lastReceiveTime = System.currentTimeMillis();

        this.workerHandler.postDelayed(this.bondCheckTask, 500L);

        this.workerHandler.post(new ProtocolStartTask(this, listener));
    }

    /**
     * Sends a one-byte type 49 packet that does not wait for an ack; if another send is running,
     * AuthChallengeCallback gets a BusyException.
     */
    public final void requestAuthChallenge() {
        sendPacket(49, new byte[]{0}, false, 100L, new AuthChallengeCallback(this));
    }

    /**
     * Cuts data into frames, wraps them in a new Transmission and posts its first write to the
     * worker handler. buildFrame and buildSplitFrame copy the bytes, so data is not kept after
     * this call.
     */
    public synchronized void sendPacket(int type, byte[] data, boolean waitForAck, long timeoutMillis,
                                 BleDataListener.Callback sendCallback) {
        if (data == null) {
            throw new IllegalArgumentException("data is Null!");
        }

        // If the flag is already set, the callback gets a BusyException. The flag stays set until
        // the running transmission completes or gives up.
        if (!this.sending.compareAndSet(false, true)) {
            if (sendCallback != null)
                sendCallback.onError(new BusyException());
            return;
        }

        short seq;
        if ((type == 160) || (type == 5) || (type == 7) || (type == 12) || (type == 13)) {
            seq = ++this.sequence;
        } else
            seq = 0;
        Queue<byte[]> packets;
        boolean ackEveryFrame;
        int offset, len, i, remaining, totalCount;
        // Type 160 cuts data into 160-byte chunks, each wrapped by buildSplitFrame. For example,
        // 400 bytes give three frames with chunks of 160, 160 and 80 and counts 3, 2 and 1.
        if (type == 160) {
            offset = 0;
            len = 160;
            packets = new LinkedList<>();
            totalCount = data.length / len;
            if (data.length % len != 0) {
                totalCount++;
            }

            // A payload that fits in one chunk is sent as a plain 241 frame without the TLV
            // wrapping.
            if (totalCount == 1) {
                packets.offer(buildFrame((byte) type, 241, seq, data.length, data, offset, data.length));

                ackEveryFrame = true;
            } else {
                packets.offer(buildSplitFrame((byte) type, seq, totalCount, data, offset, len));

                offset += len;

                for (i = 1; i < totalCount; i++) {
                    remaining = totalCount - i;

                    if (i != totalCount - 1) {
                        packets.offer(buildSplitFrame((byte) type, seq, remaining, data, offset, offset + len));
                    } else {
                        packets.offer(buildSplitFrame((byte) type, seq, remaining, data, offset, data.length));
                    }

                    offset += len;
                }

                ackEveryFrame = true;
            }
        } else {
            // Other types use chunks of mtu - 6 bytes. With mtu 20, 30 bytes give a start frame
            // with state 163, length field 30 and 14 bytes, then state 2 with 14 bytes and state 1
            // with the last 2.
            offset = 0;
            len = this.mtu;
            packets = new LinkedList<>();
            totalCount = data.length / (len - 6);
            if (data.length % (len - 6) != 0) {
                totalCount++;
            }

            if (totalCount == 1) {
                packets.offer(buildFrame((byte) type, 241, seq, data.length, data, offset, data.length));

                ackEveryFrame = false;
            } else {
                packets.offer(buildFrame((byte) type, totalCount + 160, seq, data.length, data, offset, offset + len - 6));

                offset += len - 6;

                for (i = 1; i < totalCount; i++) {
                    remaining = totalCount - i;

                    if (i != totalCount - 1) {
                        packets.offer(buildFrame((byte) type, remaining, seq, len - 6, data, offset, offset + len - 6));
                    } else {
                        packets.offer(buildFrame((byte) type, remaining, seq, data.length - offset, data, offset, data.length));
                    }

                    offset += len - 6;
                }

                ackEveryFrame = false;
            }
        }

        // Reached only after the flag was taken, so the previous transmission has finished; acks
        // are routed to this one from here on.
        this.transmission = new Transmission(packets, data.length, waitForAck, timeoutMillis, ackEveryFrame, sendCallback);

        this.workerHandler.post(this.transmission.sendRunnable);
    }

    /**
     * Drops the completer without completing it, so its result never receives a value from
     * dispatchResponse.
     */
    public void removePendingRequest(int commandType) {
        synchronized (this.pendingRequests) {
            this.pendingRequests.remove(commandType);
        }
    }

    /**
     * Registers a completer under commandType, then sends with waitForAck set. The result
     * completes when dispatchResponse sees a rebuilt packet of that type. A second request for a
     * type still pending fails at once with BusyException, and every call overwrites the timer
     * field.
     */
    public AsyncResult<byte[]> requestResponse(int commandType, byte[] cmd, long timeoutMillis, TimeoutTimer timer) {
        this.timer = timer;
        final AsyncResult<byte[]> result = new AsyncResult<>();

        synchronized (this.pendingRequests) {
            if (this.pendingRequests.containsKey(commandType)) {
                return AsyncResult.forError(new BusyException());
            }
            this.pendingRequests.put(commandType, new PendingResponse(this, commandType, result));
        }

        sendPacket(commandType, cmd, true, timeoutMillis, new ResponseSendCallback(this, commandType, result));

        return result;
    }

    // Builds a frame with the 6-byte header: type, state, sequence, length.
    public static byte[] buildFrame(byte type, int state, int seq, int len, byte[] data, int offset, int end) {
        // Copies end - offset payload bytes. len is written to the header separately, so a start
        // frame can announce the total length while carrying one chunk. state is cut to a byte and
        // seq and len to shorts.
        ByteBuffer bb = ByteBuffer.allocate(6 + (end - offset));
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put(type);
        bb.put((byte) state);
        bb.putShort((short) seq);
        bb.putShort((short) len);
        bb.put(data, offset, end - offset);
        return bb.array();
    }

    // Wraps a chunk together with the remaining frame count as TLV entries (tags 19 and 20).
    public static byte[] buildSplitFrame(byte type, int seq, int count, byte[] data, int offset, int end) {
        // Every entry present in TlvBuffer.entries is serialized, so the list must be empty on
        // entry; it is cleared after serializing.
        ByteBuffer chunk = ByteBuffer.allocate(end - offset);
        chunk.put(data, offset, end - offset);
        TlvBuffer.add((short) 19, (short) 4, AppUtils2.intToBytes(count));

        TlvBuffer.add((short) 20, (short) chunk.array().length, chunk.array());
        // Each entry takes 4 header bytes (tag and length shorts) plus its value, for example 8
        // bytes for the count entry and 4 plus the chunk length for the data entry.
        int dataLen = TlvBuffer.entries.stream().mapToInt(entry -> entry.length + 4)
                .sum();

        ByteBuffer bb = ByteBuffer.wrap(new byte[dataLen]).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < TlvBuffer.entries.size(); i++) {
            bb.putShort(TlvBuffer.entries.get(i).tag);
            bb.putShort(TlvBuffer.entries.get(i).length);
            bb.put(TlvBuffer.entries.get(i).value);
        }
        TlvBuffer.entries.clear();
        byte[] tlv = bb.array();

        // The TLV block is prefixed with one 0x02 byte. The frame's state byte is -15, which reads
        // as 241, and its length field covers the whole command, so the remaining count appears
        // only inside the TLV.
        byte[] cmd = ByteBuffer.wrap(new byte[tlv.length + 1]).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x02).put(tlv).array();

        ByteBuffer frame = ByteBuffer.allocate(6 + cmd.length);
        frame.order(ByteOrder.BIG_ENDIAN);
        frame.put(type);
        frame.put((byte) -15);
        frame.putShort((short) seq);
        frame.putShort((short) cmd.length);
        frame.put(cmd);

        return frame.array();
    }

    /**
     * Branches on the first byte: -128 carries a 4-byte challenge, -112 confirms authentication, 9
     * is written straight back, 32 is ignored and anything else is logged.
     */
    public final void handleIndication(byte[] indicateValue) {
        int i;
        if ((indicateValue == null) || (indicateValue.length == 0)) {
            return;
        }
        switch (indicateValue[0]) {
            case -128:
                // The challenge needs bytes 1 to 4, so values shorter than 5 bytes are logged and
                // dropped without changing authState.
                if (indicateValue.length < 5) {
                    LogBridgeHolder.error(StringUtils2.newStringBuilder("Short indicate packet ")
                            .append(HexCodec.toHex(indicateValue))
                            .toString());
                    break;
                }
                this.authState = AuthState.AUTHENTICATING;
                byte[] random = new byte[4];

                for (i = 0; i < 4; i++) {
                    random[i] = indicateValue[(i + 1)];
                }

                LogBridgeHolder
                        .debug(StringUtils2.newStringBuilder("配对应答随机数:")
                        .append(HexCodec.toHex(random))
                        .toString());

                if (this.listener != null) {
                    this.listener.onPairingData(indicateValue);
                }
                // Bytes 1 to 4 form a little-endian seed, which DkfBase.bleAuthDataGen combines
                // with the device tag bytes (default charset). The result is sent back as a 4-byte
                // little-endian type 8 packet.
                int seed = AppUtils2.bytesToIntLe(random);
                byte[] deviceBytes = this.device.getTag().getBytes();
                int authData = DkfBase.bleAuthDataGen(seed, deviceBytes);
                byte[] response = new byte[4];
                ByteBuffer.wrap(response).order(ByteOrder.LITTLE_ENDIAN).putInt(authData);
                LogBridgeHolder.debug(StringUtils2.newStringBuilder("random num is in hex: ")
                        .append(HexCodec.toHex(response))
                        .toString());
                LogBridgeHolder.debug("random num is in decimal: " + authData);
                // If a transmission is running, the response is not queued; sendPacket reports a
                // BusyException to AuthResponseCallback instead.
                sendPacket(8, response, false, 0L, new AuthResponseCallback(this));
                break;
            case -112:
                this.authState = AuthState.AUTHENTICATED;
                if (this.listener != null) {
                    this.listener.onPairingData(indicateValue);

                    // AuthenticatedTask is dispatched only when a listener is set, though
                    // authState changes either way.
                    this.notifyOperation.dispatch(new AuthenticatedTask(this));
                }
                LogBridgeHolder
                        .debug(StringUtils2.newStringBuilder("配对应答:")
                        .append(HexCodec.toHex(indicateValue))
                        .append("\t配对认证成功")
                        .toString());
                break;
            case 9:
                // Echoed back unchanged with no write callback.
                this.writer.write(indicateValue, null);
                break;
            case 32:
                break;
            default:
                LogBridgeHolder.error(StringUtils2.newStringBuilder("Unknown indicate packet ")
                        .append(HexCodec.toHex(indicateValue))
                        .toString());
        }
    }

    /**
     * Builds a 10-byte ack: type byte state, state -15 (241, single frame), sequence 0 and length
     * 4, then the received frame's two sequence bytes, its type byte and responseCode.
     * receivePacket uses code 0 as a positive ack, 10 after a reorder and 12 for a short single
     * frame.
     */
    public final void sendAck(byte state, byte[] packet, int responseCode) {
        ByteBuffer bb = ByteBuffer.allocate(10);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put(state);
        bb.put((byte) -15);
        bb.putShort((short) 0);
        bb.putShort((short) 4);
        bb.put(packet, 2, 2);
        bb.put(packet[0]);
        bb.put((byte) responseCode);
        byte[] data = bb.array();
        // Written with no callback, so a failed ack write is not reported anywhere.
        this.writer.write(data, null);
        LogBridgeHolder.debug("Do write ack:" + HexCodec.toHex(data));
    }

    /**
     * Returns true when the packet was consumed as a heartbeat or by a waiting request, and false
     * when no request of that type is pending.
     */
    public boolean dispatchResponse(byte commandType, byte[] packet) {
        if (commandType == 9) {
            if (System.currentTimeMillis() - this.lastReceiveTime < 60000L) {

                // A heartbeat within 60 s of the last one (or of startListening) keeps the link.
                this.lastReceiveTime = System.currentTimeMillis();
                // Fixed heartbeat reply: type 9, state -15 (241), sequence 0 and length 0.
                byte[] data = new byte[]{9, -15, 0, 0, 0, 0};
                HeartbeatWriteListener callback = new HeartbeatWriteListener(this);
                this.writer.write(data, callback);
            } else {
                // Otherwise the link counts as timed out. This cast requires the channel to be a
                // KeyChannel, and the device tag must have at least 16 characters. Its last 16 are
                // recorded with the current time, then a TIMEOUT_DISCONNECT state is reported.
                KeyChannel keyChannel = (KeyChannel) this;
                KeyConnection connection = keyChannel.connection;
                if (connection != null) {
                    String deviceId = connection.device.getTag().substring(keyChannel.connection.device.getTag().length() - 16);
                    BleConnector.disconnectTimes(keyChannel.connector).put(deviceId, System.currentTimeMillis());

                    keyChannel.connector.notifyState(keyChannel.connection.device.getTag(), BleEventInterface.State.TIMEOUT_DISCONNECT, true);
                }
            }

            return true;
        }

        Completer<byte[]> completer = null;

        synchronized (this.pendingRequests) {
            // The key is HexCodec.toInt of the type byte. Lookup and removal share one lock, so a
            // response completes at most one request.
            if (this.pendingRequests.containsKey(HexCodec.toInt(commandType))) {
                completer = this.pendingRequests.get(HexCodec.toInt(commandType));
                this.pendingRequests.remove(HexCodec.toInt(commandType));
            }
        }

        if (completer != null) {
            // Completion runs on the main looper, not on the thread that delivered the packet.
            this.mainHandler.post(new SuccessTask(this, completer, packet));
            return true;
        }
        return false;
    }
}
