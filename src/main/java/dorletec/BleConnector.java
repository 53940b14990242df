/*
 * Owns the single BLE link of the key service and every callback waiting on it, keyed by vin. A
 * connect stores the vin's callback and scans with one shared ScanCallback until a record holds
 * the vin or ten seconds pass; then the platform device is connected and bindDevice wraps the link
 * in a packet channel and pairs. onPaired starts the engine's secure session, and onSessionReady
 * or onSessionFailure removes the stored callback and calls it once. State changes reach both
 * event listeners through notifyState; the timeout and disconnect tasks run on the main handler,
 * and work that waits for the car runs on the worker thread.
 */
package dorletec;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import com.fennetix.ble_sdk.ble.data.BleDevice;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.GetCalibrationDataCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;

import app.ble.transport.BlePacketChannel;
import app.core.car.connect.CarBondListener;
import app.core.car.connect.CarConnectCallback;
import app.ble.transport.NotifyOperation;
import app.ble.transport.WriteOperation;
import app.core.ble.sdk.client.config.ConnectionHolder;
import app.kpp.async.AsyncResult;
import app.kpp.async.Completer;
import app.kpp.ble.BleClient;
import app.kpp.sensor.ProximitySensorListener;
import app.kpp.service.BleCallback;
import app.kpp.service.DeviceIdListener;
import app.kpp.service.DigitalKeyListener;
import kpp.callback.RemoteBleOtaStatusCallback;
import kpp.callback.RemoteCalibrationCallback;
import kpp.callback.RemoteConnectCallback;
import kpp.callback.RemoteDisconnectCallback;
import kpp.callback.ResultCallback;

/**
 * The service's BLE link to the cars: it scans for the car whose advertisement carries the vin,
 * connects, binds the link to the slot that the car's name picks, pairs, and hands the paired
 * link to the engine for the secure session. Disconnects go through the car (0x0A), with the
 * platform disconnect as the fall-back.
 */
public class BleConnector {
    public static final String TAG = "BleConnector";
    /** The frame size of the packet channel (the default ATT MTU less its header). */
    static final int MTU = 20;
    /** How long a connect looks for the car. */
    static final long SCAN_TIMEOUT_MS = 10000L;
    /** The vehicle update (OTA) goes in 0xA0 packets: 1 asks the car for its next update step, 2 confirms the verification. */
    static final int OTA_TYPE = 160;

    /**
     * The owning service; it supplies the engine (core), the application, system services and the
     * log.
     */
    public final KPPService service;
    public BleScanner bleScanner;
    public BleEventInterface eventListener;
    public DigitalKeyListener digitalKeyListener;
    /**
     * The last state sent through notifyState, whatever its vin.
     */
    public BleEventInterface.State lastState;
    public boolean deviceIdSaved;
    public String savedKey;
    public String savedValue;
    public DeviceIdListener deviceIdListener;
    public CalibrationDownloadAdapter calibrationDownloader;
    public final Map<String, Long> disconnectTimes = new HashMap<>();
    /** The link in use, or null. */
    public EventListener connection;
    /** Runs the tasks that wait for the car (calibration data, the occlusion command). */
    public final Worker worker = new Worker();
    /**
     * The callback of the latest setCalibrationCallback; a new call replaces it for the items
     * still queued.
     */
    private RemoteCalibrationCallback calibrationCallback;
    /**
     * Data items still to send, in the downloader's order; cleared on each new download and on
     * failure.
     */
    private final Queue<String> calibrationData = new LinkedList<>();
    /**
     * The number of the item last sent, starting at 1; 0 before the first send, which keeps
     * onCalibrationData from reporting progress.
     */
    private int calibrationStep;
    /**
     * Registered when a session is ready and none is registered yet, and dropped on any disconnect
     * report.
     */
    private ProximitySensorListener proximity;
    /** The advertised BLE name of each car found by vin. */
    public final Map<String, String> advertisedNames = new HashMap<>();
    /**
     * Main-looper handler for the scan timeout and the disconnect tasks.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One pending callback per vin in each map; a second call for the same vin replaces the first,
     * which then is never called.
     */
    private final Map<String, RemoteConnectCallback> connectCallbacks = new HashMap<>();
    private final Map<String, RemoteDisconnectCallback> disconnectCallbacks = new HashMap<>();
    private final Map<String, RemoteBleOtaStatusCallback> otaCallbacks = new HashMap<>();
    /**
     * The three device slots, read and written only through the static accessors.
     */
    private EventListener deviceOne;
    private EventListener deviceTwo;
    private EventListener deviceThree;
    /**
     * The vin a scan is looking for, or null. Clearing it both ignores further scan results and
     * turns the pending timeout into a no-op.
     */
    private String scanningVin;
    /**
     * One instance for the connector's life, because stopScan must be given the callback that
     * startScan registered.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onScanned(result);
        }
    };

    public BleConnector(KPPService service) {
        this.service = service;
        // Started at once so the worker's looper exists before the first post.
        worker.start();
    }

    public static KppCore getKppCore(BleConnector c) {
        return c.service.core;
    }

    public static Handler getHandler(BleConnector c) {
        return c.handler;
    }

    /** The link in use; its channel is the packet channel to the car. */
    public static EventListener getChannelHolder(BleConnector c) {
        return c.connection;
    }

    public static BleConnector getRemoteService(BleConnector c) {
        return c;
    }

    public static void setDeviceOne(BleConnector c, EventListener l) {
        c.deviceOne = l;
    }

    public static void setDeviceTwo(BleConnector c, EventListener l) {
        c.deviceTwo = l;
    }

    public static void setDeviceThree(BleConnector c, EventListener l) {
        c.deviceThree = l;
    }

    public static EventListener getDeviceOne(BleConnector c) {
        return c.deviceOne;
    }

    public static EventListener getDeviceTwo(BleConnector c) {
        return c.deviceTwo;
    }

    public static EventListener getDeviceThree(BleConnector c) {
        return c.deviceThree;
    }

    public static Map<String, Long> disconnectTimes(BleConnector connector) {
        return connector.disconnectTimes;
    }

    /** The client that hears a link is ready: the connector itself. */
    public static BleConnector getClient(BleConnector c) {
        return c;
    }

    /** The bond state of the link in use. */
    public static int getState(BleConnector c) {
        // BOND_NONE when no link is in use.
        return c.connection == null ? BluetoothDevice.BOND_NONE : c.connection.device.getDevice().getBondState();
    }

    /** Bonds the phone with the car (unless it already is); the bond's end goes to the listener. */
    public static void startBond(BleConnector c, BleDevice device, int bondState, CarBondListener listener) {
        // bondState is the caller's reading and is not read again here; when already bonded, the
        // listener hears at once and no receiver is registered.
        if (bondState == BluetoothDevice.BOND_BONDED) {
            listener.onBondState(bondState);
            return;
        }
        // The receiver is registered before createBond, so the first bond-state broadcast cannot
        // be missed.
        c.service.registerReceiver(listener, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        device.getDevice().createBond();
    }

    /** A link that needs no pairing exchange is ready: it goes on as a paired one. */
    public void notifyReady(String vin) {
        // A vin other than the current link's is ignored.
        if (connection != null && vin.equals(connection.device.getTag())) {
            onPaired(connection);
        }
    }

    /** Opens the packet channel on the link's characteristics and starts pairing. */
    public static void bindDevice(BleConnector c, EventListener link, BluetoothGattService service,
                                  BluetoothGattCharacteristic write, BluetoothGattCharacteristic notify, boolean useBond) {
        BleDevice device = link.device;
        // Notifications and writes both use the link's GATT service; frames are MTU bytes.
        KeyChannel channel = new KeyChannel(device, new NotifyOperation(device, service.getUuid(), notify.getUuid()),
                new WriteOperation(device, service.getUuid(), write.getUuid()), null, MTU);
        channel.connector = c;
        channel.connection = new KeyConnection(device);
        link.channel = channel;
        link.connected = true;
        // Set before the channel starts listening, so currentChannel already returns this link
        // before anything is heard from the car.
        c.connection = link;
        // The device goes to the front of the shared device list; notifyDisconnected removes it
        // again.
        BleClient.Holder.INSTANCE.deviceManager.getDevices().add(0, device);
        c.engine();
        c.service.setEventListener(link);
        // Listening starts last, once the link, connector and engine are all in place.
        channel.startListening(new CarConnectCallback(c, link, useBond));
    }

    /** The service's engine, made on first use and joined to this connector (a new init makes a new one). */
    private KppCore engine() {
        // Called before each connect, bind, disconnect error and BLE set-up, so the engine always
        // points back at this connector, even after ensureCore made a fresh one.
        service.ensureCore();
        service.core.connector = this;
        return service.core;
    }

    public BlePacketChannel currentChannel() {
        return connection == null ? null : connection.channel;
    }

    public void connect(String vin, RemoteConnectCallback callback) {
        // Stored first, so even the Bluetooth-off failure below reaches it.
        connectCallbacks.put(vin, callback);
        engine();
        notifyState(vin, BleEventInterface.State.CONNECTING, false);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            onConnectFailure(vin, new KPPException(7001001, "Bluetooth is not open"));
            return;
        }
        scanningVin = vin;
        adapter.getBluetoothLeScanner().startScan(scanCallback);
        // Example: for a connect to V1 at 0 s whose car is found at 3 s, scanningVin is already
        // cleared, so this check fails at 10 s and nothing is reported; with no match, NOT_FOUND
        // and a failure go out.
        handler.postDelayed(() -> {
            if (vin.equals(scanningVin)) {
                scanningVin = null;
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
                notifyState(vin, BleEventInterface.State.NOT_FOUND, false);
                onSessionFailure(vin, new KPPException(7003001, "Vehicle not found"));
            }
        }, SCAN_TIMEOUT_MS);
    }

    /** A car whose advertisement carries the vin being looked for is connected. */
    void onScanned(ScanResult result) {
        // Read once: a result arriving after the match sees null and returns.
        String vin = scanningVin;
        byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
        // The raw record is turned into text with the default charset and searched for the vin
        // anywhere in it.
        if (vin == null || record == null || !new String(record).contains(vin)) {
            return;
        }
        scanningVin = null;
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // Scanning stops before connecting, so only the first matching result connects.
        scanner.stopScan(scanCallback);
        connectTo(vin, result.getDevice(), result.getDevice().getName(), result.getRssi(), record, result.getTimestampNanos());
    }

    private void connectTo(String vin, BluetoothDevice car, String name, int rssi, byte[] record, long timestamp) {
        // The name is kept per vin before the connect so it is there when the link is bound.
        advertisedNames.put(vin, name);
        BleDevice device = new BleDevice(car, rssi, record, timestamp);
        ConnectionHolder.manager.connect(service.getApplication(), device, new BleConnectCallback(this, vin));
    }

    /**
     * The car confirmed pairing: the engine builds the secure session on the link, once the channel
     * has written the phone's pairing answer through (the confirmation can come first).
     */
    public void onPaired(EventListener link) {
        String vin = link.device.getTag();
        notifyState(vin, BleEventInterface.State.CONNECTED, false);
        // Runs on the channel's worker thread and re-posts itself every 10 ms while the channel is
        // still sending; an answer that takes 25 ms to go out starts the session at the check near
        // 30 ms.
        link.channel.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (link.channel.sending.get()) {
                    link.channel.workerHandler.postDelayed(this, 10);
                } else {
                    getKppCore(BleConnector.this).startSecureSession(vin);
                }
            }
        });
    }

    public void onLinkError(EventListener link, Exception e) {
        // The failure is reported before the link is dropped; the connect callback is gone by
        // then, so a later disconnect report for this vin does not report a second failure.
        onConnectFailure(link.device.getTag(), new KPPException(7002001, "Connect failed: " + e.getMessage()));
        link.disconnect();
    }

    public void onSessionReady(String vin) {
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        // Registered only when none is, and only on devices with a proximity sensor.
        if (proximity == null && sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
            proximity = new ProximitySensorListener(service, this);
            sensors.registerListener(proximity, proximity.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Removed, so the vin's callback is called at most once for this connect.
        RemoteConnectCallback callback = connectCallbacks.remove(vin);
        try {
            if (callback != null) {
                callback.onConnected();
            }
        } catch (RemoteException ignored) {
        }
    }

    public void onSessionFailure(String vin, KPPException e) {
        RemoteConnectCallback callback = connectCallbacks.remove(vin);
        try {
            if (callback != null) {
                callback.onConnectError(e);
            }
        } catch (RemoteException ignored) {
        }
    }

    private void onConnectFailure(String vin, KPPException e) {
        // Unlike onSessionFailure, this also reports CONNECT_FAIL as a state.
        notifyState(vin, BleEventInterface.State.CONNECT_FAIL, false);
        onSessionFailure(vin, e);
    }

    /** The link to a car dropped (or never came up). */
    public void notifyDisconnected(String vin) throws RemoteException {
        // Only the link in use with this vin is torn down: it is marked down, taken off the device
        // list, its channel closed and then forgotten, before the engine session is reset.
        if (connection != null && vin.equals(connection.device.getTag())) {
            connection.connected = false;
            BleClient.Holder.INSTANCE.deviceManager.getDevices().remove(connection.device);
            connection.channel.close();
            connection = null;
            getKppCore(this).resetSession();
        }
        // Unregistered on any vin's report, so the next ready session registers it again.
        if (proximity != null) {
            proximity.sensorManager.unregisterListener(proximity);
            proximity = null;
        }
        notifyState(vin, BleEventInterface.State.DISCONNECTED, false);
        RemoteDisconnectCallback callback = disconnectCallbacks.remove(vin);
        // An asked-for disconnect hears of the drop; otherwise a drop while a connect is pending
        // ends that connect as a failure.
        if (callback != null) {
            callback.onDisconnected();
        } else if (connectCallbacks.containsKey(vin)) {
            onSessionFailure(vin, new KPPException(7002001, "Connect failed"));
        }
    }

    public void notifyState(String id, BleEventInterface.State state, boolean flag) {
        // Recorded even when neither listener is set.
        lastState = state;
        if (eventListener != null) {
            eventListener.onBleEvent(id, state, null);
        }
        try {
            if (digitalKeyListener != null) {
                // A RemoteException from the app's listener is dropped so the caller goes on.
                digitalKeyListener.onState(state);
            }
        } catch (RemoteException ignored) {
        }
    }

    public void reset(Application application) {
        disconnect();
    }

    public BleDevice currentDevice() {
        return connection == null ? null : connection.device;
    }

    public void release(BleDevice device, ResultCallback callback) {
        ConnectionHolder.manager.disconnect(device);
    }

    /** Asks the connected car to drop the link. */
    public void disconnect() {
        if (connection != null) {
            // Posted to the main handler; no disconnect callback is stored, so only the state
            // listeners hear of it.
            handler.post(new DisconnectRetryTaskAlt(this, connection));
        }
    }

    public void disconnect(String vin, RemoteDisconnectCallback callback) {
        // A vin other than the current link's counts as not connected.
        EventListener link = connection != null && vin.equals(connection.device.getTag()) ? connection : null;
        if (link == null || !link.isConnected()) {
            engine();
            // The error reaches the callback through the failure handler of an already-failed
            // async result; a null callback means nobody hears it.
            AsyncResult.forError(new KPPException(7015001, "Ble not connect")).then(null,
                    new DisconnectFailureHandler(new SessionContext(service.timer), e -> {
                        try {
                            if (callback != null) {
                                callback.onDisconnectError((KPPException) e);
                            }
                        } catch (RemoteException ignored) {
                        }
                    }));
            return;
        }
        if (callback != null) {
            // Kept until notifyDisconnected reports this vin.
            disconnectCallbacks.put(vin, callback);
        }
        handler.post(new DisconnectRetryTask(this, link));
    }

    /** The vin of the connected car. */
    public String getUserId() {
        return connection == null ? null : connection.device.getTag();
    }

    public void resumeOperation(String deviceId, String address, String name) {
        startOperation(deviceId, address, name);
    }

    /** Connects a car already found by a scan (the background wake-up): its address and advertised name. */
    public void startOperation(String deviceId, String address, String name) {
        // There is no scan and no stored connect callback, so the outcome reaches only the state
        // listeners; rssi, record and timestamp are left as 0 and null.
        engine();
        notifyState(deviceId, BleEventInterface.State.CONNECTING, false);
        connectTo(deviceId, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), name, 0, null, 0);
    }

    /** Updates the car's image: the car is asked step by step, and each answer goes to the vin's callback. */
    public void setOtaCallback(String vin, RemoteBleOtaStatusCallback callback) {
        // Replaces any earlier callback for the vin and asks the car at once.
        otaCallbacks.put(vin, callback);
        askOta(vin);
    }

    /** The vin's update is no longer followed: the car's next answer is not reported, and it is not asked again. */
    public void removeOtaCallback(String vin, RemoteBleOtaStatusCallback callback) {
        otaCallbacks.remove(vin);
    }

    private void askOta(String vin) {
        // The car is asked only when the vin is the connected car; otherwise the answer is an
        // immediate error, reported like a failed update.
        AsyncResult<byte[]> answer = vin.equals(getUserId()) ? getKppCore(this).request(OTA_TYPE, new byte[]{1})
                : AsyncResult.<byte[]>forError(new KPPException(7015001, "Ble not connect"));
        answer.pipeTo(new Completer<byte[]>() {
            @Override
            public void onSuccess(byte[] reply) {
                onOtaAnswer(vin, reply, null);
            }

            @Override
            public void onFailure(Exception e) {
                // Any other exception is wrapped with the generic operate-failed code.
                onOtaAnswer(vin, null, e instanceof KPPException ? (KPPException) e : new KPPException(9002003, "Operate failed", e));
            }
        });
    }

    /**
     * The car's answer (after the response marker 1): 0 up to date, 1 needs the update, 2 installed
     * part byte2 of byte3, 3 updated, 4 failed with the car's code (4 bytes). Goes on while the car updates.
     */
    private void onOtaAnswer(String vin, byte[] reply, KPPException error) {
        RemoteBleOtaStatusCallback callback = otaCallbacks.get(vin);
        if (callback == null) {
            // Checked on every answer, so removing the callback also ends the asking loop.
            return;
        }
        // A failed request has no reply and counts as state 4, with its own exception reported.
        int state = reply == null ? 4 : reply[1];
        try {
            if (state == 0) {
                callback.onStart();
            } else if (state == 1) {
                callback.onConnectionChanged(true);
            } else if (state == 2) {
                // The masks keep bytes above 127 positive: a byte2 of 0xC8 reports 200, not -56.
                callback.onProgress(reply[2] & 0xFF, reply[3] & 0xFF);
            } else if (state == 3) {
                callback.onComplete();
            } else {
                // The code is the four bytes after the state, big-endian: bytes 00 00 01 02 give
                // 258.
                callback.onError(error != null ? error : new KPPException(ByteBuffer.wrap(reply, 2, 4).getInt(), "Vehicle update failed"));
            }
        } catch (RemoteException ignored) {
        }
        // States 0, 3 and 4 end the exchange; 1 and 2 ask the car again.
        if (state == 1 || state == 2) {
            askOta(vin);
        }
    }

    /** Prepares BLE: the engine is made, and the app learns whether Bluetooth is on. */
    public void setBleCallback(Application application, BleCallback callback) {
        // The engine is made even when Bluetooth is off.
        engine();
        try {
            if (isBluetoothEnabled(application)) {
                callback.onReady();
            } else {
                callback.onFailure(7001001, "Bluetooth is not open");
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Calibration: the app's downloader gives the cars of the unit type (mode) and then the
     * calibration data of the connected one; each data item goes to the car in a type-12 packet.
     */
    public void setCalibrationCallback(int mode, RemoteCalibrationCallback callback) {
        calibrationCallback = callback;
        // The mode as decimal text, e.g. "3" for mode 3, names the unit type in both downloads.
        final String unitType = String.valueOf(mode);
        // Taken once: the vehicle list is matched against the car connected now.
        final String vin = getUserId();
        if (vin == null || calibrationDownloader == null) {
            // The callback is already stored, so even this early failure reaches it.
            failCalibration(new KPPException(7015001, "Ble not connect"));
            return;
        }
        calibrationDownloader.callback.downloadVehicleList(new GetCalibrationDataCallback() {
            @Override
            public void onGetVehicleListSuccess(List<Map<String, String>> vehicles) {
                for (Map<String, String> vehicle : vehicles) {
                    if (vin.equals(vehicle.get("vin"))) {
                        // Passing this sends the data answer back to the same object; only the
                        // connected vin's data is asked for.
                        calibrationDownloader.callback.downloadCalibrationData(this, Collections.singletonList(vin), unitType);
                        return;
                    }
                }
                // The list had no entry whose "vin" value equals the connected vin.
                failCalibration(new KPPException(7016001, "No calibration data for " + vin));
            }

            @Override
            public void onGetVehicleListFailure(KPPException e) {
                failCalibration(e);
            }

            @Override
            public void onGetCalibrationDataSuccess(List<Map<String, String>> data) {
                calibrationData.clear();
                for (Map<String, String> item : data) {
                    // Each item's "data" value is queued in list order; calibrationStep restarts
                    // at 0 so numbering begins at 1.
                    calibrationData.add(item.get("data"));
                }
                calibrationStep = 0;
                sendNextCalibration();
            }

            @Override
            public void onGetCalibrationDataFailure(KPPException e) {
                failCalibration(e);
            }
        }, unitType);
    }

    /** Reports the last packet through (if any) and sends the next, or reports the end. */
    public void sendNextCalibration() {
        try {
            // Example with three items: the first call sends item 1 with onStart(1) and no
            // progress; the second reports onProgress(1) and sends item 2 with onStart(2); the
            // fourth finds the queue empty and ends the run.
            String data = calibrationData.poll();
            if (data == null) {
                AsyncResult.<byte[]>forResult(null).continueOnSuccess(
                        new SendCalibrationSuccessHandler(new CalibrationState(this, calibrationCallback)));
                return;
            }
            onCalibrationData(this, null);
            calibrationCallback.onStart(++calibrationStep);
            // The send runs on the worker, whose tasks may wait for the car, not on the caller's
            // thread.
            worker.post(new CalibrateDataTask(this, data));
        } catch (RemoteException ignored) {
        }
    }

    /** The car took the packet sent (its acknowledgement carries no data): that step is reported through. */
    static void onCalibrationData(BleConnector c, byte[] answer) throws RemoteException {
        // Zero means nothing was sent yet, so there is no step to report.
        if (c.calibrationStep > 0) {
            c.calibrationCallback.onProgress(c.calibrationStep);
        }
    }

    public void failCalibration(KPPException e) {
        // The queue is emptied so no further item is sent for this run.
        calibrationData.clear();
        try {
            if (calibrationCallback != null) {
                calibrationCallback.onError(e);
            }
        } catch (RemoteException ignored) {
        }
    }

    public void setResultCallback(String vin, ResultCallback callback) {
    }

    public boolean isBluetoothEnabled(Application application) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // False on a device without a Bluetooth adapter.
        return adapter != null && adapter.isEnabled();
    }

    public boolean isLocationEnabled(Application application) {
        // LOCATION_MODE 0 is off; a missing setting also reads as 0 and so as off.
        return Settings.Secure.getInt(application.getContentResolver(), Settings.Secure.LOCATION_MODE, 0) != 0;
    }

    /** Reports whether BLE can be used now, as a BLE event. */
    public boolean startBle() {
        boolean on = isBluetoothEnabled(service.getApplication());
        // The event carries no vin.
        notifyState(null, on ? BleEventInterface.State.BLE_ON : BleEventInterface.State.BLE_NOT_OPEN, false);
        return on;
    }

    /** Stops looking for cars and drops the link. */
    public boolean stopBle() {
        // stopScan is called only while a scan runs and the adapter is on, since the LE scanner is
        // not available with Bluetooth off.
        if (scanningVin != null && isBluetoothEnabled(service.getApplication())) {
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(scanCallback);
        }
        // Clearing the vin also voids a pending scan timeout, so that connect gets neither
        // NOT_FOUND nor a failure from it.
        scanningVin = null;
        disconnect();
        return true;
    }

    /** Tells the connected car that its new image was verified. */
    public void verifyVehicleImage() {
        BlePacketChannel channel = currentChannel();
        if (channel == null) {
            service.kppLog.logErrorMessage(TAG, "Verify: Ble not connect");
            return;
        }
        // Without a link nothing is sent; only an error is logged.
        channel.sendPacket(OTA_TYPE, new byte[]{2}, true, 100L, null);
    }

    /** A worker thread whose tasks may wait for the car. */
    public static class Worker extends HandlerThread {
        private Handler handler;

        Worker() {
            super(TAG);
        }

        /**
         * Synchronized so that two first posts from different threads make one handler; getLooper
         * waits until the started thread has its looper.
         */
        public synchronized void post(Runnable task) {
            if (handler == null) {
                handler = new Handler(getLooper());
            }
            handler.post(task);
        }
    }

    /** The scanner that looks for the user's cars. */
    public interface BleScanner {
        void startScan() throws RemoteException;
    }
}
