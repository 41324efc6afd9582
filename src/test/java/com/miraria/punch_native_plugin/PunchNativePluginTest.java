/*
 * Exercises the punch method channel under Robolectric. Each test calls methods on it the way Dart
 * would, through MainActivity's engine, while Wi-Fi, location, Bluetooth and BeaconService are
 * driven through shadows. The Dart side of the executor is replaced in start, so every call the
 * plugin sends on CHANNEL is queued in toDart. punch pops that queue in order, so a test must
 * consume each call it triggers, and several tests end by asserting the queue is empty. wait
 * advances the fake clock and drains all loopers, which is what makes the plugin's delayed and
 * periodic work run.
 */
package com.miraria.punch_native_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.miraria.encryptutils.aes.AES;
import com.miraria.mobilehr.MainActivity;
import com.miraria.punch_native_plugin.service.BeaconService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.DeviceSupportUtil;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The punch channel driven as Dart and the device would: calls through MainActivity's engine,
 * device events through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class PunchNativePluginTest {
    /**
     * Must equal the plugin's channel name: calls from callFromDart would not reach the plugin
     * otherwise, and its replies would be dropped by the filter in start.
     */
    private static final String CHANNEL = "plugins.flutter.io/punch_native_plugin";
    /**
     * BSSID of the connected network set by wifi, and part of the expected Wi-Fi maps.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * FIFO of calls sent to Dart on CHANNEL; punch removes from the head.
     */
    private final List<MethodCall> toDart = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    /**
     * Built on the first runStartedService and reused, so later start commands reach the same
     * instance; destroyed in stop.
     */
    private ServiceController<BeaconService> beaconService;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().getFlutterEngine().getDartExecutor().setDartSide((channel, message) -> {
            // Messages on any other channel are ignored.
            if (CHANNEL.equals(channel)) toDart.add((MethodCall) message);
        });
        // Tests other than adminScan start with an empty list of scan results.
        shadowOf(wifiManager()).setScanResults(new ArrayList<>());
    }

    @After
    public void stop() {
        // Null when the test never ran BeaconService.
        if (beaconService != null) beaconService.destroy();
    }

    /** Wi-Fi: every 10 s the connected network, a change at once, nothing after onStop. */
    @Test
    public void wifiPunch() {
        location(true);
        wifi(true);
        assertEquals(true, call("onStart", "wifi"));
        // The first Wi-Fi report arrives only after time passes, not during onStart.
        wait(1);
        assertEquals(List.of(Map.of("wifiName", "Office", "wifiMac", MAC, "wifiEncrypt", AES.encrypt(MAC + "|Office"))),
                punch("onPunch", "wifi", "1", "").get("data"));
        wait(10);
        punch("onPunch", "wifi", "1", "");
        // A connectivity change queues a report at once, without waiting for the 10 s period.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        wait(0);
        punch("onPunch", "wifi", "1", "");
        assertEquals(true, call("onStop", "wifi"));
        // Thirty seconds after onStop, the asserts below expect no call to have been sent.
        wait(30);
        assertEquals(List.of(), toDart);
    }

    /** Wi-Fi errors: no Wi-Fi "-3", location off "0", for onStart and for a change. */
    @Test
    public void wifiErrors() {
        location(true);
        // With Wi-Fi disconnected, onStart reports success 0 with errorCode -3.
        wifi(false);
        call("onStart", "wifi");
        punch("onPunch", "wifi", "0", "-3");
        // Turning location off while the scan runs reports errorCode 0 at once. A fresh onStart
        // and the first periodic report each report it again.
        location(false);
        wifi(true);
        punch("onPunch", "wifi", "0", "0");
        call("onStart", "wifi");
        punch("onPunch", "wifi", "0", "0");
        wait(1);
        punch("onPunch", "wifi", "0", "0");
    }

    /** GPS: asks for permission, a grant starts updates, fixes go to Dart, onStop ends them. */
    @Test
    public void gpsPunch() {
        // GPS is enabled but no permission is granted, so onStart must ask for one (request code
        // 2).
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(true, call("onStart", "gps"));
        answerPermissions(true, 2, Manifest.permission.ACCESS_FINE_LOCATION);
        fix(false);
        // Latitude 37.5 and longitude 127.0 are the defaults of the one-argument fix.
        Map<?, ?> data = (Map<?, ?>) ((List<?>) punch("onPunch", "gps", "1", "").get("data")).get(0);
        assertEquals(37.5, data.get("latitude"));
        assertEquals(127.0, data.get("longitude"));
        call("onStop", "gps");
        // After onStop a fix sends nothing to Dart.
        fix(false);
        assertEquals(List.of(), toDart);
    }

    /**
     * GPS errors: denial "-2"; location off "0" on a change and on onStart; the provider back on
     * restarts updates, where a mock fix gives "-1".
     */
    @Test
    public void gpsErrors() {
        call("onStart", "gps");
        // Denying the permission reports errorCode -2.
        answerPermissions(false, 2, Manifest.permission.ACCESS_FINE_LOCATION);
        punch("onPunch", "gps", "0", "-2");
        // location also grants the permissions; with GPS off, both the change and a new onStart
        // report errorCode 0.
        location(false);
        punch("onPunch", "gps", "0", "0");
        call("onStart", "gps");
        punch("onPunch", "gps", "0", "0");
        // Turning GPS back on restarts updates without a new onStart, and a mock fix then reports
        // errorCode -1.
        location(true);
        fix(true);
        punch("onPunch", "gps", "0", "-1");
    }

    /**
     * GPS batches of three: a fix with accuracy replaces a best without it; a batch left open by
     * onStop is not handed out after a restart.
     */
    @Test
    public void gpsBestFix() {
        location(true);
        call("onStart", "gps");
        // The first fix after onStart is sent alone.
        fix(false, 1, 10);
        punch("onPunch", "gps", "1", "");
        // In the batch of fixes 2 to 4, fix 2 has no accuracy and fixes 3 and 4 are both 10 m. The
        // expected latitude 4 shows that the later of two equal fixes is kept.
        fix(false, 2, 0);
        fix(false, 3, 10);
        fix(false, 4, 10);
        assertEquals(4.0, ((Map<?, ?>) ((List<?>) punch("onPunch", "gps", "1", "").get("data")).get(0)).get("latitude"));
        fix(false, 5, 5);
        fix(false, 6, 20);
        // Fixes 5 and 6 leave a batch of two open when onStop is called.
        call("onStop", "gps");
        call("onStart", "gps");
        // After the restart, fix 7 is sent alone like a first fix, and fix 8 by itself sends
        // nothing.
        fix(false, 7, 10);
        punch("onPunch", "gps", "1", "");
        fix(false, 8, 30);
        assertEquals(List.of(), toDart);
    }

    /**
     * Beacon: BeaconService starts, the manager scans, every 5 s the beacons in range go to Dart;
     * Bluetooth off and on report "0" and then success; onStop ends the service.
     */
    @Test
    public void beaconPunch() {
        // Bluetooth LE supported, permissions granted and Bluetooth on.
        beaconDevice(true, true);
        assertEquals(true, call("onStart", "beacon"));
        // onStart defers starting the service, so the start command exists only after time passes.
        wait(1);
        runStartedService();
        // The scan callback the service registered with the shadow LE scanner; the first one is
        // taken.
        ScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // One advertisement from device AA:BB:CC:DD:EE:10 at RSSI -55, built by BeaconSdkTest.ad.
        scan.onScanResult(1, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:10"),
                ScanRecord.parseFromBytes(com.melrelix.beaconset.BeaconSdkTest.ad(true, "B1", 90)), -55, SystemClock.elapsedRealtimeNanos()));
        wait(1);
        Map<?, ?> beacon = (Map<?, ?>) ((List<?>) punch("onPunch", "beacon", "1", "").get("data")).get(0);
        // The seven fields are joined into one string, so a single assert shows every mismatch at
        // once.
        assertEquals("FDA50693-A4E2-4FB1-AFCF-C6EB07647825 10001 65535 B1 1.01 -55 90", beacon.get("uuid") + " "
                + beacon.get("major") + " " + beacon.get("minor") + " " + beacon.get("defaultName") + " "
                + beacon.get("distance") + " " + beacon.get("rssi") + " " + beacon.get("battery"));
        wait(5);
        punch("onPunch", "beacon", "1", "");
        // Turning Bluetooth off queues two errorCode 0 calls, and both must be consumed.
        bluetooth(false);
        punch("onPunch", "beacon", "0", "0");
        punch("onPunch", "beacon", "0", "0");
        bluetooth(true);
        // Turning Bluetooth back on reports success with no data.
        assertNull(punch("onPunch", "beacon", "1", "").get("data"));
        assertEquals(true, call("onStop", "beacon"));
        // Delivers the stop command, after which the service is expected to have stopped itself.
        runStartedService();
        assertTrue(shadowOf(beaconService.get()).isStoppedBySelf());
        // A stop within 500 ms of a start cancels the deferred start.
        call("onStart", "beacon");
        call("onStop", "beacon");
        wait(1);
        // Only the stop intent was started, and nothing follows it.
        assertEquals("ACTION_STOP_BEACON_SERVICE", shadowOf(app).getNextStartedService().getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Beacon errors: permissions denied "-5", Bluetooth off "0", no beacon in range "-3". */
    @Test
    public void beaconErrors() {
        // No permissions and Bluetooth off; after the deferred start, a permission request with
        // code 1 is expected.
        beaconDevice(false, false);
        call("onStart", "beacon");
        wait(1);
        answerPermissions(false, 1, DeviceSupportUtil.getPermissions()[0]);
        punch("onPunch", "beacon", "0", "-5");
        // With permissions granted but Bluetooth off, onStart reports errorCode 0.
        beaconDevice(true, false);
        call("onStart", "beacon");
        wait(1);
        punch("onPunch", "beacon", "0", "0");
        runStartedService();
        // With Bluetooth on and the service running, success comes first. With no scan result, the
        // report 5 s later gives errorCode -3.
        bluetooth(true);
        punch("onPunch", "beacon", "1", "");
        wait(5);
        punch("onPunch", "beacon", "0", "-3");
    }

    /**
     * Admin: every 10 s a Wi-Fi scan, each result a list with the connected flag and without blank
     * names; onStopAdmin ends it, and so does stopScanAll.
     */
    @Test
    public void adminScan() {
        location(true);
        wifi(true);
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        // The blank SSID is expected to be left out of the result. Office matches the connected
        // BSSID, so it is the only entry with wifiConnected true.
        for (String[] ap : new String[][]{{"Office", MAC}, {"", "66:77:88:99:AA:BB"}, {"Guest", "88:99:AA:BB:CC:DD"}}) {
            android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
            result.SSID = ap[0];
            result.BSSID = ap[1];
            results.add(result);
        }
        shadowOf(wifiManager()).setScanResults(results);
        assertEquals(true, call("onStartForAdmin", "wifi"));
        wait(1);
        assertEquals(List.of(
                Map.of("wifiName", "Office", "wifiMac", MAC, "wifiEncrypt", AES.encrypt(MAC + "|Office"), "wifiConnected", true, "isRegister", false),
                Map.of("wifiName", "Guest", "wifiMac", "88:99:AA:BB:CC:DD", "wifiEncrypt", AES.encrypt("88:99:AA:BB:CC:DD|Guest"), "wifiConnected", false, "isRegister", false)),
                punch("onPunchAdmin", "wifi", "1", "").get("data"));
        // Another admin scan report is expected 10 s later.
        wait(10);
        punch("onPunchAdmin", "wifi", "1", "");
        // onStopAdmin and stopScanAll each end the admin scan, and neither needs arguments.
        assertEquals(true, call("onStopAdmin", null));
        wait(30);
        call("onStartForAdmin", "wifi");
        assertEquals(true, call("stopScanAll", null));
        wait(30);
        assertEquals(List.of(), toDart);
    }

    /** With a punch type running, the background stops its scan and the front resumes it. */
    @Test
    public void backgroundPausesScan() {
        location(true);
        wifi(true);
        call("onStart", "wifi");
        wait(1);
        punch("onPunch", "wifi", "1", "");
        // Stopping the activity pauses the running Wi-Fi scan, so nothing is sent for 30 s.
        controller.pause().stop();
        wait(30);
        assertEquals(List.of(), toDart);
        // Bringing the activity back resumes the scan, and a report follows within 1 s.
        controller.restart().resume();
        wait(1);
        punch("onPunch", "wifi", "1", "");
    }

    /** The four settings screens start; any other method is notImplemented. */
    @Test
    public void settingsScreensAndUnknown() {
        // Without the Bluetooth permissions, the first enableBluetooth asks for BLUETOOTH_CONNECT
        // with request code 1.
        beaconDevice(false, false);
        assertEquals(true, call("enablePermissionBluetooth", null));
        Intent details = shadowOf(app).getNextStartedActivity();
        // enablePermissionBluetooth opens this app's details screen, with the data URI "package:"
        // plus the package name.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + app.getPackageName(),
                details.getAction() + " " + details.getData());
        assertEquals(true, call("enableBluetooth", null));
        answerPermissions(true, 1, Manifest.permission.BLUETOOTH_CONNECT);
        call("enableBluetooth", null);
        assertEquals(true, call("disableMockLocation", null));
        assertEquals(true, call("showSettingEnableGps", null));
        // The expected actions run from the last call back to the first: showSettingEnableGps,
        // disableMockLocation, then two Bluetooth enable requests.
        for (String action : new String[]{Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
                BluetoothAdapter.ACTION_REQUEST_ENABLE, BluetoothAdapter.ACTION_REQUEST_ENABLE}) {
            assertEquals(action, shadowOf(app).getNextStartedActivity().getAction());
        }
        assertEquals("notImplemented", call("noSuchMethod", null));
    }

    /**
     * The reply is read right after callFromDart returns, so a handler that answers later leaves
     * null. An error yields its code, and a null type sends null arguments rather than an empty
     * map.
     */
    private Object call(String method, String type) {
        Object[] reply = new Object[1];
        controller.get().getFlutterEngine().getDartExecutor().callFromDart(CHANNEL, method,
                type == null ? null : Map.of("type", type), new MethodChannel.Result() {
                    public void success(Object result) { reply[0] = result; }
                    public void error(String code, String message, Object details) { reply[0] = code; }
                    public void notImplemented() { reply[0] = "notImplemented"; }
                });
        return reply[0];
    }

    /** Takes the next call sent to Dart, checking its method, type, success and errorCode. */
    private Map<?, ?> punch(String method, String type, String success, String errorCode) {
        assertTrue("nothing sent to Dart", !toDart.isEmpty());
        MethodCall call = toDart.remove(0);
        Map<?, ?> map = (Map<?, ?>) call.arguments;
        // Values are compared as text, so a success of "1" and a success of 1 both match "1".
        assertEquals(method + " " + type + " " + success + " " + errorCode,
                call.method + " " + map.get("type") + " " + map.get("success") + " " + map.get("errorCode"));
        return map;
    }

    /** Time passes; the main looper and the background loopers run what is due. */
    private void wait(int seconds) {
        // Runs main-looper tasks due within the given seconds; 0 only drains what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Idles every other looper once, then the main looper again, so replies posted back from
        // background threads also run.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerPermissions(boolean grant, int requestCode, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertTrue(List.of(request.requestedPermissions).contains(permission));
        // All zeros equals PERMISSION_GRANTED, so a grant needs no fill; a denial fills
        // PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Answers on the activity, which passes the result to the engine's permission listeners.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        wait(0);
    }

    private void location(boolean on) {
        // Grants location permissions even when turning GPS off. The network provider is kept off,
        // so GPS alone decides whether location is on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        wait(0);
    }

    private void fix(boolean mock) {
        fix(mock, 37.5, 10);
    }

    /** A fix; accuracy 0 gives one without accuracy. */
    private void fix(boolean mock, double latitude, float accuracy) {
        // Two seconds of fake time pass before each fix, and any report then due is sent first.
        wait(2);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(127.0);
        // Without setAccuracy the fix has no accuracy at all.
        if (accuracy > 0) location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        shadowOf(locationManager()).simulateLocation(location);
        wait(0);
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The SSID Office and BSSID MAC are set in both cases; only the connected state changes
        // with on.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf(info).setBSSID(MAC);
        shadowOf(wifiManager()).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        wait(0);
    }

    private void beaconDevice(boolean permissions, boolean bluetoothOn) {
        // Bluetooth LE is always reported as supported; permissions are only ever granted, never
        // revoked.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        if (permissions) {
            shadowOf(app).grantPermissions(DeviceSupportUtil.getPermissions());
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
    }

    private void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        // Changes the adapter and broadcasts the new state, as the system does.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        wait(0);
    }

    /** Runs the start command the app sent to BeaconService, as the system would. */
    private void runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BeaconService.class.getName(), intent.getComponent().getClassName());
        // Created with the first intent; a later intent only runs another start command on the
        // same instance.
        if (beaconService == null) beaconService = Robolectric.buildService(BeaconService.class, intent).create();
        beaconService.withIntent(intent).startCommand(0, 1);
        wait(0);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private WifiManager wifiManager() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }
}
