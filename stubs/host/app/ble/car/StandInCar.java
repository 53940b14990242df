package app.ble.car;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.dkfjava.api.ShadowDkfBase;
import com.fennetix.kppsdkv2.service.KPPService;

import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the car's BLE unit (the "Tbox"): a GATT peer under Robolectric that speaks the
 * packet protocol of app.ble.transport. One service with a write, a notify and an indicate
 * characteristic. It answers pairing (31 -> 80 + random, 08 -> 90 when the answer matches
 * DkfBase.bleAuthDataGen for its vin), acknowledges the first and last frame of each type 5, 7, 12
 * and 13 packet with a type 2 frame, answers each such packet in the same type and frame size,
 * sends heartbeats and drops the link on 0A. It advertises its vin to a scan, and runs the secure
 * session (SK begin and end) and the lock operations by the dkf_java stand-in's rules, and the
 * vehicle update (0xA0 packets, acknowledged with 0xA2). It can be told to NAK a packet's last frame once, or to stay silent.
 * Replies go out on the main looper, REPLY_DELAY_MS after the frame that asks for them.
 */
public class StandInCar {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID INDICATE = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    public static final long REPLY_DELAY_MS = 10;
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public final String vin;
    public final int mtu;
    /** Every frame the app wrote, in order. */
    public final List<byte[]> frames = new ArrayList<>();
    /** Every whole type 5, 7, 12 or 13 packet the car took in. */
    public final List<byte[]> packets = new ArrayList<>();
    public boolean paired;
    public boolean nakOnce;
    public boolean silent;
    /** Acknowledges packets but never answers them. */
    public boolean mute;
    public boolean locked = true;
    /** Every operation command the car opened in the session. */
    public final List<Byte> commands = new ArrayList<>();
    private byte[] sessionKey;
    /** Parts of a new image the car has to install (0: up to date), and a code the update fails with (0: none). */
    public int imageParts;
    public int otaFailure;
    /** The app confirmed the image's verification. */
    public boolean imageVerified;
    private int otaStep;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattCharacteristic notify;
    private BluetoothGatt gatt;
    private int random;
    private ByteArrayOutputStream inbox;

    public StandInCar(String address, String name, String vin, int mtu) {
        this.vin = vin;
        this.mtu = mtu;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        notify = characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int property) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, property,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    private void attach(BluetoothGatt gatt) {
        this.gatt = gatt;
        sessionKey = null;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic indicate = characteristic(INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        service.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(indicate);
        CarGattShadow shadow = Shadow.extract(gatt);
        shadow.car = this;
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.allowCharacteristicNotification(indicate);
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** Advertises once to every scan running: the name, and the vin as manufacturer data. */
    public void advertise() {
        byte[] name = device.getName().getBytes();
        byte[] record = ByteBuffer.allocate(4 + vin.length() + 2 + name.length)
                .put((byte) (3 + vin.length())).put((byte) 0xFF).put((byte) 0xFF).put((byte) 0xFF).put(vin.getBytes())
                .put((byte) (1 + name.length)).put((byte) 0x09).put(name).array();
        // Fixed values: every result reports -50 dBm and a timestamp of 0, where a real scan
        // result carries the measured signal strength and the time since boot at which it was
        // received.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * The car's answer to a whole packet. Type 5 is the SK exchange (begin, then end), type 7 an
     * operation in the session in the app's command bytes: 0x52 and an action (1 unlocks, 2 locks, 3 to 6
     * tailgate, find car, windows), 0x53 asks the lock state, 9 is the keep-alive; the answer is the command and
     * its result (0 done, for 0x53 1 locked or 0 unlocked). Other packets, and any outside the session's protocol, are echoed.
     */
    private byte[] answer(int type, byte[] packet) {
        try {
            return sessionAnswer(type, packet);
        } catch (RuntimeException notInTheSession) {
            return packet;
        }
    }

    private byte[] sessionAnswer(int type, byte[] packet) {
        if (type == 5 && sessionKey == null) {
            byte[][] begin = ShadowDkfBase.answerSkBegin(packet);
            sessionKey = begin[1];
            return begin[0];
        }
        if (type == 5) {
            boolean confirmed = vin.equals(new String(ShadowDkfBase.open(sessionKey, packet)));
            return ShadowDkfBase.seal(confirmed ? sessionKey : new byte[32], "SK END".getBytes());
        }
        if (type == 7 && sessionKey != null) {
            byte[] order = ShadowDkfBase.open(sessionKey, packet);
            byte command = order[0];
            byte action = order.length > 1 ? order[1] : 0;
            commands.add(command);
            locked = command == 0x52 && action == 2 || !(command == 0x52 && action == 1) && locked;
            byte result = command == 0x53 ? (byte) (locked ? 1 : 0) : command == 0x52 && action >= 1 && action <= 6 || command == 9 ? 0 : (byte) 0xFF;
            return ShadowDkfBase.seal(sessionKey, command == 0x52 ? new byte[]{command, action, result} : new byte[]{command, result});
        }
        return packet;
    }

    /** The car goes out of range: the link drops and the session ends. */
    public void dropLink() {
        sessionKey = null;
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** The phone's Bluetooth goes off: as the phone drops every GATT link, this car's link drops if it is up. */
    public void phoneBluetoothOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        if (gatt != null && shadowOf(gatt).isConnected()) {
            dropLink();
        }
    }

    /** Sends a heartbeat; the app echoes it. */
    public void sendHeartbeat() {
        send(new byte[]{9, (byte) 0xF1, 0, 0, 0, 0});
    }

    void onWrite(byte[] frame) {
        frames.add(frame);
        int type = frame[0];
        int state = frame[1] & 0xFF;
        switch (type) {
            case 0x31:
                random = new SecureRandom().nextInt();
                send(ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x80).putInt(random).array());
                break;
            case 8:
                int answer = ByteBuffer.wrap(frame, 6, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                paired = answer == DkfBase.bleAuthDataGen(random, vin.getBytes());
                if (paired) {
                    send(new byte[]{(byte) 0x90, 0});
                }
                break;
            case 0x0A:
                sessionKey = null;
                handler.postDelayed(() -> shadowOf(gatt).notifyDisconnection(device.getAddress()), REPLY_DELAY_MS);
                break;
            case -96:
                send(new byte[]{(byte) 0xA2, (byte) 0xF1, 0, 0, 0, 4, frame[2], frame[3], (byte) 0xA0, 0});
                byte[] update = frame[6] == 2 ? null : updateStep();
                imageVerified |= frame[6] == 2;
                if (update != null) {
                    send(ByteBuffer.allocate(6 + update.length).put((byte) 0xA0).put((byte) 0xF1).putShort((short) 0)
                            .putShort((short) update.length).put(update).array());
                }
                break;
            case 5: case 7: case 12: case 13:
                if (state == 0xF1 || state > 0xA0) {
                    inbox = new ByteArrayOutputStream();
                }
                inbox.write(frame, 6, frame.length - 6);
                boolean last = state == 0xF1 || state == 1;
                boolean accepted = true;
                if (last || state > 0xA0) {
                    accepted = acknowledge(frame, last);
                }
                if (last && accepted) {
                    packets.add(inbox.toByteArray());
                    byte[] reply = answer(type, inbox.toByteArray());
                    if (!mute) {
                        reply(type, frame[2], frame[3], reply);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The next step of the update, as an 0xA0 response (1): 0 up to date, 1 needs the update, 2 part n of
     * imageParts installed, 3 updated (the car is then up to date), 4 and the failure code.
     */
    private byte[] updateStep() {
        if (otaFailure != 0) {
            return ByteBuffer.allocate(6).put((byte) 1).put((byte) 4).putInt(otaFailure).array();
        }
        if (imageParts == 0) {
            return new byte[]{1, 0};
        }
        int step = otaStep++;
        if (step <= imageParts) {
            return step == 0 ? new byte[]{1, 1} : new byte[]{1, 2, (byte) step, (byte) imageParts};
        }
        imageParts = otaStep = 0;
        return new byte[]{1, 3};
    }

    /** Lets the phone's BLE worker (the SDK's channel, while there is one) handle what has reached it. */
    public static void idlePhoneWorker(KPPService service) {
        if (service.connector != null && service.connector.currentChannel() != null) {
            shadowOf(service.connector.currentChannel().workerThread.getLooper()).idle();
        }
    }

    /** Sends the ACK, or the one NAK asked for (on a packet's last frame); false if not accepted. */
    private boolean acknowledge(byte[] frame, boolean last) {
        if (silent) {
            return false;
        }
        boolean nak = nakOnce && last;
        nakOnce &= !nak;
        send(new byte[]{2, (byte) 0xF1, 0, 0, 0, 4, frame[2], frame[3], frame[0], (byte) (nak ? 1 : 0)});
        return !nak;
    }

    /** The car's answer: the request's own payload, sent back in the same type and frame size. */
    private void reply(int type, byte seqHigh, byte seqLow, byte[] data) {
        int chunk = mtu - 6;
        int count = (data.length + chunk - 1) / chunk;
        for (int i = 0, offset = 0; i < count; i++, offset += chunk) {
            int length = Math.min(chunk, data.length - offset);
            int state = count == 1 ? 0xF1 : i == 0 ? 0xA0 + count : count - i;
            int lengthField = count > 1 && i == 0 ? data.length : length;
            send(ByteBuffer.allocate(6 + length).put((byte) type).put((byte) state).put(seqHigh).put(seqLow)
                    .putShort((short) lengthField).put(data, offset, length).array());
        }
    }

    private void send(byte[] value) {
        handler.postDelayed(() -> {
            notify.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, value);
        }, REPLY_DELAY_MS);
    }
}
