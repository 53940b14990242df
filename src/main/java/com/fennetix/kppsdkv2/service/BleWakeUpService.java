/*
 * Keeps a background BLE scan running for the saved car vids. On a matching advertisement it binds
 * KPPService and hands the hit to ScanConnectCallback. State is loaded from the "BleWakeUp"
 * preferences in onCreate and changed afterwards through the static helpers, which take the
 * service instance. bindLock ties the scan callback to KppServiceConnection: a hit takes the lock
 * and a connected service releases it. The lifecycle order is onCreate loading state and
 * registering receivers, onStartCommand starting the scan, and onDestroy unregistering and
 * stopping.
 */
package com.fennetix.kppsdkv2.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.IBinder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.kpp.async.AsyncResult;
import app.kpp.async.Completer;
import app.kpp.service.bridge.BindServiceTask;
import app.kpp.service.bridge.BluetoothStateReceiver;
import app.kpp.service.bridge.NoopReceiver;
import app.kpp.service.bridge.ScanConnectCallback;
import app.kpp.service.bridge.WakeUpServiceBinder;
import kpp.callback.RemoteService;

/**
 * Looks for the user's cars in the background: it keeps the saved vids and user, scans while
 * Bluetooth and location are on (BluetoothStateReceiver follows their changes).
 */
public class BleWakeUpService extends Service {
    /**
     * Both receivers are registered in onCreate for the same Bluetooth-state and location-provider
     * filter, and unregistered in onDestroy.
     */
    private final BluetoothStateReceiver stateReceiver = new BluetoothStateReceiver(this);
    private final NoopReceiver noopReceiver = new NoopReceiver(this);
    private SharedPreferences preferences;
    /**
     * Records whether this service started a scan. It stops startScanning from starting a second
     * one and lets onDestroy skip stopScan when nothing is running.
     */
    private boolean scanning;
    /**
     * Matched against each scan record. It is loaded from preferences, replaced by setVids and
     * extended by connect.
     */
    private Set<String> vids = new HashSet<>();
    /**
     * Vids to ignore even when they match; null means none are blocked.
     */
    private String[] blockedVids;
    private String userId;
    private String mobile;
    /**
     * The latest startId from onStartCommand, passed to ScanConnectCallback with each hit.
     */
    private int startId;
    /** Held from a scan hit until KPPService is bound, so one hit at a time binds. */
    private final ReentrantLock bindLock = new ReentrantLock();
    // A hit on a saved car binds KPPService (BindServiceTask), then ScanConnectCallback logs in
    // again if the service was restarted, and connects.
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record yields null here and matches no vid.
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            for (String vid : vids) {
                // The record bytes become a String in the platform charset and are searched for
                // the vid anywhere, so vid "AB12" matches any record containing those characters.
                // tryLock is tested last, so the lock is taken only for an unblocked match. When
                // tryLock fails, this vid is passed over.
                if (record != null && new String(record).contains(vid)
                        && (blockedVids == null || !Arrays.asList(blockedVids).contains(vid)) && bindLock.tryLock()) {
                    new AsyncResult<RemoteService>(new BindServiceTask(BleWakeUpService.this))
                            .then(new ScanConnectCallback(BleWakeUpService.this, startId, vid, result));
                    // At most one bind starts per scan result.
                    return;
                }
            }
        }
    };

    /** Hands the bound KPPService to the bind task's completer. */
    public class KppServiceConnection implements ServiceConnection {
        /**
         * Completed once, with the bound service; a disconnect does not touch it.
         */
        private final Completer<RemoteService> completer;
        /**
         * Optional; it runs on disconnect only when not null.
         */
        private final Runnable onDisconnected;

        public KppServiceConnection(Completer<RemoteService> completer, Runnable onDisconnected) {
            this.completer = completer;
            this.onDisconnected = onDisconnected;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The lock is released before the completer runs, so a later scan hit can start its
            // own bind while the connect work for this one is still in progress.
            bindLock.unlock();
            // The cast requires the bound binder to implement RemoteService; otherwise it throws
            // ClassCastException.
            completer.onSuccess((RemoteService) binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (onDisconnected != null) {
                onDisconnected.run();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("BleWakeUp", Context.MODE_PRIVATE);
        // The stored set is copied because the set returned by getStringSet must not be modified,
        // and connect adds to vids.
        vids = new HashSet<>(preferences.getStringSet("vids", new HashSet<String>()));
        userId = preferences.getString("userId", null);
        mobile = preferences.getString("mobile", null);
        // One filter serves both receivers.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(stateReceiver, filter);
        registerReceiver(noopReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        // Called on every start; startScanning does nothing while a scan is already running.
        startScanning(this);
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which is not read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new WakeUpServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stateReceiver);
        unregisterReceiver(noopReceiver);
        // stopScan is skipped while Bluetooth is off, because the LE scanner is not available
        // then.
        if (scanning && getBluetoothManager(this).getAdapter().isEnabled()) {
            getBluetoothManager(this).getAdapter().getBluetoothLeScanner().stopScan(scanCallback);
        }
        super.onDestroy();
    }

    /** Starts the background scan if Bluetooth is on; 1 while scanning, else 0. */
    public static int startScanning(BleWakeUpService s) {
        // getAdapter gives null on a device without Bluetooth, and then no scan starts.
        BluetoothAdapter adapter = getBluetoothManager(s).getAdapter();
        if (!s.scanning && adapter != null && adapter.isEnabled()) {
            adapter.getBluetoothLeScanner().startScan(s.scanCallback);
            s.scanning = true;
        }
        // Returns the flag rather than whether this call started the scan, so the result is 1 also
        // when a scan was already running.
        return s.scanning ? 1 : 0;
    }

    public static void setScanning(BleWakeUpService s, boolean scanning) {
        // Only changes the flag; it neither starts nor stops the scanner, so the caller must keep
        // the two in step.
        s.scanning = scanning;
    }

    public static boolean isScanning(BleWakeUpService s) {
        return s.scanning;
    }

    public static void setBlockedVids(BleWakeUpService s, String[] vids) {
        // Stored as given; the array is consulted on every scan result.
        s.blockedVids = vids;
    }

    public static void setVids(BleWakeUpService s, String[] vids) {
        // Replaces the whole set with a copy of the array; preferences are not written here.
        s.vids = new HashSet<>(Arrays.asList(vids));
    }

    public static String getUserId(BleWakeUpService s) {
        return s.userId;
    }

    public static String getMobile(BleWakeUpService s) {
        return s.mobile;
    }

    public static void setUserId(BleWakeUpService s, String userId) {
        s.userId = userId;
    }

    public static void setMobile(BleWakeUpService s, String mobile) {
        s.mobile = mobile;
    }

    public static Lock getBindLock(BleWakeUpService s) {
        // Exposes bindLock so code outside this class can take or release it around a bind.
        return s.bindLock;
    }

    public static SharedPreferences getPreferences(BleWakeUpService s) {
        return s.preferences;
    }

    public static BluetoothManager getBluetoothManager(BleWakeUpService s) {
        // Looked up on every call rather than cached.
        return (BluetoothManager) s.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public static ScanCallback getScanCallback(BleWakeUpService s) {
        return s.scanCallback;
    }

    /** Asks for the car with this vid to be found by the scan. */
    public void connect(String vid) {
        // A scan that is already running sees the new vid, because the callback reads vids on each
        // result.
        vids.add(vid);
        startScanning(this);
    }
}
