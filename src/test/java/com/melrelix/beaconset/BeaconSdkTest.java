/*
 * Tests the beacon SDK under Robolectric. It checks that Bluetooth power broadcasts reach the
 * listener, ConnectService's timed retry of a GATT connection, the rssi-to-distance formula, and
 * BeaconManager's parsing of iBeacon advertisements into Beacons. The shared listener appends each
 * beacon list and each Bluetooth state to heard, so tests read heard by arrival order. ad builds
 * raw advertisement bytes, and result wraps them in a ScanResult fed straight into the scanner's
 * callback.
 */
package com.melrelix.beaconset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.miraria.punch_native_plugin.model.BeaconModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BeaconSdkTest {
    private static final String UUID_TEXT = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this adapter lets the test switch power and look up remote devices and their
     * GATT connections.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final List<Object> heard = new ArrayList<>();

    /**
     * Only range lists and Bluetooth states are recorded; c and b are left empty.
     */
    private final BeaconManagerListener listener = new BeaconManagerListener() {
        public void onRangeBeacons(List<Beacon> dev) { heard.add(dev); }
        public void c(List<Beacon> dev) { }
        public void b(List<Beacon> dev) { }
        public void onUpdateBluetoothState(BluetoothState state) { heard.add(state); }
    };

    /** Bluetooth power off and on reach the manager's listener through the manifest's receiver. */
    @Test
    public void bluetoothPowerReachesListener() {
        BeaconManager.getInstance(app).setListener(listener);
        for (boolean on : new boolean[]{false, true}) {
            // The power is set before the broadcast, which carries no state extra, so the receiver
            // must read the new state from the adapter.
            shadowOf(adapter).setEnabled(on);
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
            // Runs the queued broadcast delivery before the next change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(BluetoothState.BluetoothStatePowerOff, BluetoothState.BluetoothStatePowerOn), heard);
    }

    /** ConnectService, bound and given a beacon, connects to its address 3 times, 5 s apart. */
    @Test
    public void connectServiceRetriesThreeTimes() {
        ServiceController<ConnectService> service = Robolectric.buildService(ConnectService.class).create().bind();
        Beacon beacon = new Beacon();
        beacon.setMacAddress("AA:BB:CC:DD:EE:01");
        // Posted after the service is created and bound; the service must receive the beacon
        // through EventBus.
        EventBus.getDefault().post(beacon);
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        // Waits add up, giving one connect at once, still one at 4999 ms, a second at 5000 ms, a
        // third at 10000 ms, and still three 20000 ms later.
        int[] expected = {1, 1, 2, 3, 3};
        long[] waits = {0, 4999, 1, 5000, 20000};
        for (int i = 0; i < waits.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waits[i]));
            assertEquals("step " + i, expected[i], shadowOf(device).getBluetoothGatts().size());
        }
        service.destroy();
    }

    /**
     * The distance from the rssi: 0 gives -1; above -55 pow(ratio, 10), else the 7.7095 curve;
     * rounded to hundredths.
     */
    @Test
    public void distanceFromRssi() {
        // Paired by index with the expected distances; the zero delta makes the rounding to
        // hundredths part of the check.
        int[] rssi = {0, -11, -44, -55, -70, -80};
        float[] distance = {-1f, 0f, 0.11f, 1.01f, 5.89f, 16.28f};
        for (int i = 0; i < rssi.length; i++) {
            Beacon beacon = new Beacon();
            beacon.setRssi(rssi[i]);
            assertEquals("rssi " + rssi[i], distance[i], beacon.getDistance(), 0f);
            // setRssi keeps the rssi unchanged while the distance is derived from it.
            assertEquals(rssi[i], beacon.getRssi());
        }
    }

    /**
     * An iBeacon advertisement becomes one Beacon per device that BeaconModel reads right; other
     * advertisements are skipped, and a device not heard for 10 s leaves the list.
     */
    @Test
    public void managerParsesAdvertisements() {
        shadowOf(adapter).setEnabled(true);
        BeaconManager manager = BeaconManager.getInstance(app);
        manager.setListener(listener);
        manager.init();
        manager.startScan();
        // Takes the callback that startScan registered with the shadow scanner, so results can be
        // fed in directly.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();

        // The same device twice: the second report's battery 86 and rssi -55 must replace the
        // first's, leaving one Beacon.
        callback.onScanResult(1, result("AA:BB:CC:DD:EE:02", ad(true, "B1", 87), -60));
        callback.onScanResult(1, result("AA:BB:CC:DD:EE:02", ad(true, "B1", 86), -55));
        // Type 0x10 instead of 0x02 makes this a non-iBeacon advertisement, which is skipped.
        callback.onScanResult(1, result("AA:BB:CC:DD:EE:03", ad(false, "X", 50), -40));
        List<?> beacons = (List<?>) heard.get(2);
        assertEquals(1, beacons.size());
        BeaconModel model = new BeaconModel((Beacon) beacons.get(0));
        assertEquals(UUID_TEXT, model.getUuid());
        // The major 10001 and minor 65535 are written as big-endian shorts, and 65535 as a short
        // is -1, so the minor must be read unsigned.
        assertEquals("10001", model.getMajor());
        assertEquals("65535", model.getMinor());
        assertEquals("B1", model.getName_default());
        assertEquals("AA:BB:CC:DD:EE:02", model.getMacAddress());
        assertEquals(86, model.getBattery());
        assertEquals(-55, model.getRssi());
        // -55 gives 1.01 by the same formula distanceFromRssi checks.
        assertEquals(1.01f, model.getRange(), 0f);

        // After 11 s without the iBeacon device, the list reported on the next result no longer
        // holds it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        callback.onScanResult(1, result("AA:BB:CC:DD:EE:03", ad(false, "X", 50), -40));
        assertEquals(0, ((List<?>) heard.get(3)).size());
        manager.stopScan();
        manager.release();
        // stopScan and release must leave no scan callback registered.
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    private ScanResult result(String address, byte[] ad, int rssi) {
        return new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(ad), rssi,
                SystemClock.elapsedRealtimeNanos());
    }

    /**
     * Flags, Apple's manufacturer data (iBeacon 0x02 0x15 when ibeacon, else another type), the
     * name, and the battery level as Battery Service data.
     */
    public static byte[] ad(boolean ibeacon, String name, int battery) {
        UUID uuid = UUID.fromString(UUID_TEXT);
        // 3 bytes of flags, 27 of manufacturer data, 2 of name header plus the name, and 5 of
        // battery service data.
        ByteBuffer ad = ByteBuffer.allocate(3 + 27 + 2 + name.length() + 5);
        // Each AD structure is length, type, data: flags 0x06, then 26 bytes of type 0xFF with the
        // little-endian company id, the iBeacon type and 0x15, the 21 bytes of UUID, major, minor
        // and power left.
        ad.put(new byte[]{2, 0x01, 0x06, 26, (byte) 0xFF, 0x4C, 0x00, (byte) (ibeacon ? 0x02 : 0x10), 0x15});
        ad.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        ad.putShort((short) 10001).putShort((short) 65535).put((byte) -59);
        // Complete local name, type 0x09; its length counts the type byte plus the name bytes.
        ad.put((byte) (1 + name.length())).put((byte) 0x09).put(name.getBytes());
        // Service data, type 0x16, for the 16-bit UUID 0x180F written little-endian, followed by
        // the battery byte.
        ad.put(new byte[]{4, 0x16, 0x0F, 0x18, (byte) battery});
        return ad.array();
    }
}
