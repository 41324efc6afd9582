package com.melrelix.beaconset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The beacon manager, one per application. Scans for iBeacon advertisements and hands every
 * beacon in range to the BeaconManagerListener after each result.
 */
public class BeaconManager {

    /**
     * Apple's company id, under which iBeacons put their manufacturer-specific data.
     */
    private static final int APPLE_COMPANY_ID = 0x004C;

    /**
     * The Battery Service, whose service data carries the battery level.
     */
    private static final ParcelUuid BATTERY_SERVICE = ParcelUuid.fromString("0000180F-0000-1000-8000-00805F9B34FB");

    /**
     * A beacon not heard for this long is out of range.
     */
    private static final long OUT_OF_RANGE_MS = 10000;

    /**
     * Shared by all callers; getInstance creates it only once.
     */
    private static BeaconManager instance;

    private final Context context;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private boolean scanning;
    private BeaconManagerListener listener;

    /**
     * Beacons by device address, in the order first seen.
     */
    private final Map<String, Beacon> beacons = new LinkedHashMap<>();

    private BeaconManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so two first calls cannot create two managers.
     */
    public static synchronized BeaconManager getInstance(Context context) {
        if (instance == null) {
            // The application context, so the singleton keeps no Activity alive.
            instance = new BeaconManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(BeaconManagerListener listener) {
        this.listener = listener;
    }

    public BeaconManagerListener getListener() {
        return listener;
    }

    /**
     * Set-up before the first scan: takes the Bluetooth adapter.
     */
    public void init() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    /**
     * Starts the scan. Nothing happens while Bluetooth is off or a scan is already running.
     */
    public void startScan() {
        // adapter is null until init runs and again after release, so a scan started then silently
        // does nothing.
        if (scanning || adapter == null || !adapter.isEnabled()) {
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        // getBluetoothLeScanner gives null while Bluetooth is off.
        if (scanner == null) {
            return;
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // Set before starting, so a second call returns early. The null filter lets every
        // advertisement through; parseBeacon decides what counts as a beacon.
        scanning = true;
        scanner.startScan(null, settings, scanCallback);
    }

    public void stopScan() {
        if (scanning && scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException e) {
                // Bluetooth is already off, which ends the scan.
            }
        }
        // Cleared even when no stop was issued, so the next startScan can run.
        scanning = false;
    }

    /**
     * Release after the last stop: the beacons seen so far are forgotten.
     */
    public void release() {
        stopScan();
        // A later scan starts with an empty map, and init must run again before it.
        beacons.clear();
        scanner = null;
        adapter = null;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // One timestamp serves both stamping and eviction, so the beacon just added survives
            // this pass.
            long now = SystemClock.elapsedRealtime();
            Beacon beacon = parseBeacon(result);
            if (beacon != null) {
                beacon.setTimestamp(now);
                // A repeat from the same address replaces the old beacon but keeps its first-seen
                // position.
                beacons.put(beacon.getMacAddress(), beacon);
            }
            // Eviction runs only when some result arrives, even one that is not a beacon. Without
            // results, old beacons stay listed.
            Iterator<Beacon> it = beacons.values().iterator();
            while (it.hasNext()) {
                // elapsedRealtime differences ignore wall-clock changes; a beacon silent for more
                // than 10 s is dropped.
                if (now - it.next().getTimestamp() > OUT_OF_RANGE_MS) {
                    it.remove();
                }
            }
            if (listener != null) {
                // A copy, so the listener may keep the list while the map changes.
                listener.onRangeBeacons(new ArrayList<>(beacons.values()));
            }
        }
    };

    /**
     * Reads an iBeacon advertisement: after Apple's company id, 0x02 0x15, then uuid (16 bytes),
     * major (2), minor (2) and tx power (1); the battery level, when sent, is the Battery
     * Service's data. Anything else gives null.
     */
    static Beacon parseBeacon(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return null;
        }
        byte[] data = record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        // 23 bytes = 2 prefix bytes + 16 uuid + 2 major + 2 minor + 1 tx power.
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        // Reads bytes 2 to 21 as big-endian; the tx power byte at index 22 is never read.
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 20);
        // Upper case with Locale.US, so the text is the same in every device locale.
        String uuid = new UUID(buffer.getLong(), buffer.getLong()).toString().toUpperCase(Locale.US);
        // The mask gives 0 to 65535. For example, bytes FF FE read as -2 and become 65534.
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;

        Beacon beacon = new Beacon();
        beacon.setUuid(uuid);
        beacon.setMajor(String.valueOf(major));
        beacon.setMinor(String.valueOf(minor));
        beacon.setName(record.getDeviceName());
        beacon.setMacAddress(result.getDevice().getAddress());
        beacon.setRssi(result.getRssi());
        byte[] battery = record.getServiceData(BATTERY_SERVICE);
        if (battery != null && battery.length > 0) {
            // The mask makes the byte unsigned. For example, 0xC8 gives 200, not -56.
            beacon.setBattery(battery[0] & 0xFF);
        }
        return beacon;
    }
}
