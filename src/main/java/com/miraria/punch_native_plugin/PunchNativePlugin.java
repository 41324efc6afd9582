/*
 * Connects a Flutter method channel to Android Wi-Fi, GPS and beacon sensing, and reports each
 * reading back to Dart as an "onPunch" or "onPunchAdmin" map holding type, success ("1" or "0"),
 * data and errorCode. Dart calls onStart or onStartForAdmin with a type. The type is stored
 * through MockSettingsChecker.setPunchType, and that one stored value gates every send and every
 * lifecycle restart. Wi-Fi work runs as self-rescheduling Handler tasks, GPS runs through
 * GpsPunchSupport location updates, and beacons run through BeaconService. Their results arrive in
 * broadcast receivers, which pass them to the send methods. onAttachedToEngine must run first,
 * because it sets the context and channel and registers the receivers; calls that request
 * permissions or open screens also need an attached activity.
 */
package com.miraria.punch_native_plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miraria.punch_native_plugin.model.BeaconModel;
import com.miraria.punch_native_plugin.model.ListWifiModel;
import com.miraria.punch_native_plugin.model.WifiModel;
import com.miraria.punch_native_plugin.service.BeaconService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.core.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

import app.core.DeviceSupportUtil;
import app.core.LogUtil;
import app.core.MockSettingsChecker;
import app.core.WifiNameResolver;

/**
 * PunchNativePlugin
 **/
public class PunchNativePlugin implements FlutterPlugin, MethodCallHandler, ActivityAware, RequestPermissionsResultListener, ActivityResultListener, DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Application context taken from the engine binding in onAttachedToEngine. Receivers,
     * BeaconService, the Wi-Fi name lookups and the support getters use it when no activity is
     * attached.
     */
    private Context context;
    /**
     * Null until onAttachedToActivity runs, and again after onDetachedFromActivity. Every
     * permission request and settings screen dereferences it directly.
     */
    private Activity activity;
    /**
     * Created in onAttachedToEngine. Every send method delivers its map through invokeMethod on
     * this channel, so it must be set before any scan starts.
     */
    private MethodChannel methodChannel;
    /**
     * Holds the last EXTRA_STATE seen by stateReceiver. It stays 0 until the first Bluetooth state
     * broadcast and is read only in onActivityResult.
     */
    private int bluetoothState;

    /**
     * Runs both wifiScanTask and wifiAdminScanTask on the looper of the thread that constructs the
     * plugin. Removing one task's callbacks leaves the other task queued.
     */
    private final Handler handler = new Handler();
    /**
     * Used only for the 500 ms deferred beacon start, which stopBeaconScan cancels. It is kept
     * separate so that removing the wifi callbacks from handler cannot cancel a pending beacon
     * start.
     */
    private final Handler beaconHandler = new Handler();
    /**
     * A single shared instance, so that removeCallbacks(wifiScanTask) in the stop and teardown
     * paths matches the Runnable that was posted.
     */
    private final WifiScanTask wifiScanTask = new WifiScanTask(this);
    /**
     * Set by startWifiScan and cleared by stopWifiScan. It decides whether the task reports errors
     * and whether it posts itself again.
     */
    private boolean wifiRunning = false;

    // Wifi Task
    private static class WifiScanTask implements Runnable {
        /**
         * A queued message holds only this weak reference, so a pending task does not by itself
         * keep the plugin reachable.
         */
        private final WeakReference<PunchNativePlugin> pluginRef;

        WifiScanTask(PunchNativePlugin plugin) {
            this.pluginRef = new WeakReference<>(plugin);
        }
        @Override
        public void run() {
            // If the plugin has been collected, the task returns without rescheduling, which ends
            // the loop.
            final PunchNativePlugin plugin = pluginRef.get();
            if (plugin != null) {
                // When the stored type is not wifi, nothing is reported, but the task still
                // reschedules below while wifiRunning is true.
                if (PunchType.wifi.name().equals(MockSettingsChecker.getPunchType())) {
                    if (plugin.getWifiPunchSupport().isWifiConnected()) {
                        if (plugin.getLocationSupport().isGpsAvailable()) {
                            // The wifi type argument only needs to be non-empty so that sendPunchInfo
                            // takes its wifi branch. The payload itself is rebuilt from
                            // WifiNameResolver.
                            plugin.sendPunchInfo(null, null, PunchType.wifi.name(), true);
                        } else {
                            // Each tick while running reports location off ("0") or no Wi-Fi
                            // ("-3").
                            if (plugin.wifiRunning) {
                                plugin.sendWifiResult(false, "0", null);
                            }
                        }
                    } else {
                        if (plugin.wifiRunning) {
                            plugin.sendWifiResult(false, "-3", null);
                        }
                    }
                }
                // Self-rescheduling loop. startWifiScan posts the first run at 1 s, and each run
                // posts the next one 10 s later (1 s, 11 s, 21 s, ...). The loop stops once
                // stopWifiScan clears the flag and removes the pending run.
                if (plugin.wifiRunning) {
                    plugin.handler.postDelayed(plugin.wifiScanTask, 10000);
                }
            }
        }
    }

    /**
     * Built lazily on first use. It takes the activity if one is attached at that moment,
     * otherwise the application context, and it is never rebuilt when the activity changes later.
     */
    public WifiPunchSupport getWifiPunchSupport() {
        if (wifiPunchSupport == null) {
            wifiPunchSupport = new WifiPunchSupport(activity != null ? activity : context);
        }
        return wifiPunchSupport;
    }

    /**
     * Same lazy rule as getWifiPunchSupport: the context chosen on first call is kept for the life
     * of the plugin.
     */
    public GpsPunchSupport getLocationSupport() {
        if (locationSupport == null) {
            locationSupport = new GpsPunchSupport(activity != null ? activity : context);
        }
        return locationSupport;
    }

    /**
     * Same lazy rule as the other support getters. enableBluetooth and the beacon permission
     * result both go through it.
     */
    public BluetoothEnabler getBluetoothSupport() {
        if (bluetoothSupport == null) {
            bluetoothSupport = new BluetoothEnabler(activity != null ? activity : context);
        }
        return bluetoothSupport;
    }

    private WifiManager wifiManager;

    // set up wifiManager
    private void initWifiManager() {
        // Fetched from the application context so the manager is not tied to an activity.
        // WifiAdminScanTask skips its work while this is still null.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Receives beacon lists that BeaconService publishes through LocalBroadcastManager, and turns
     * them into beacon results.
     */
    private final BroadcastReceiver beaconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug("BroadcastReceiver", "mBeaconReceiver - Action: " + intent.getAction());
            if ("ACTION_UPDATE_NEW_BEACON_LIST".equals(intent.getAction())) {
                ArrayList<BeaconModel> beaconList = intent.getParcelableArrayListExtra("BUNDLE_EXT_BEACON_DETECTED");
                if (PunchType.beacon.name().equals(MockSettingsChecker.getPunchType())) {
                    // A missing Bluetooth extra defaults to true, so such a broadcast is treated
                    // as Bluetooth on and judged by the list size alone.
                    boolean bluetoothEnable = intent.getBooleanExtra("BUNDLE_EXT_BLUETOOTH_STATE", true);
                    if (bluetoothEnable) {
                        // Result rule: a non-empty list is sent as a success with the beacons, an
                        // empty list sends errorCode "-3", and Bluetooth off sends "0".
                        if (beaconList.size() > 0) {
                            sendBeaconResult(true, "", beaconList);
                        } else {
                            sendBeaconResult(false, "-3", null);
                        }
                    } else {
                        sendBeaconResult(false, "0", null);
                    }
                }
            }
        }
    };

    private void registerBeaconReceiver() {
        /*   비콘 등록   */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_NEW_BEACON_LIST");
        // Local broadcasts only reach receivers in this process, so only in-app senders such as
        // BeaconService deliver here.
        LocalBroadcastManager.getInstance(context).registerReceiver(beaconReceiver, intentFilter);
    }

    /**
     * Set by startWifiAdminScan and cleared by stopWifiAdminScan. It decides whether
     * WifiAdminScanTask posts itself again.
     */
    private boolean wifiAdminRunning = false;
    /**
     * Only triggers a system Wi-Fi scan every 10 s. The scan results arrive separately in
     * wifiScanReceiver, which builds and sends the admin list.
     */
    private static class WifiAdminScanTask implements Runnable {
        private WeakReference<PunchNativePlugin> pluginRef;
        WifiAdminScanTask(PunchNativePlugin plugin) {
            this.pluginRef = new WeakReference<>(plugin);
        }
        @Override
        public void run() {
            final PunchNativePlugin plugin = pluginRef.get();
            // Without a wifiManager the task neither scans nor reschedules, so the admin loop ends
            // there.
            if (plugin != null && plugin.wifiManager != null) {
                plugin.wifiManager.startScan();
                if (plugin.wifiAdminRunning) {
                    plugin.handler.postDelayed(plugin.wifiAdminScanTask, 10000);
                }
            }
        }
    }

    /**
     * One shared instance, so startWifiAdminScan and stopWifiAdminScan can remove exactly the
     * Runnable that was posted.
     */
    private WifiAdminScanTask wifiAdminScanTask = new WifiAdminScanTask(this);

    /**
     * Receives location updates and mock-location notices that arrive through
     * LocalBroadcastManager.
     */
    private final BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            LogUtil.debug("BroadcastReceiver", "mGpsReceiver - Action: " + actionName);
            // registerGpsReceiver's filter leaves out ACTION_REQUIRE_ENABLE_GPS, so that case
            // fires only if another filter delivers it here.
            switch (actionName) {
                case "ACTION_UPDATE_NEW_LOCATION":
                    Location location = intent.getParcelableExtra("BUNDLE_EXT_LOCATION");
                    if (PunchType.gps.name().equals(MockSettingsChecker.getPunchType())) {
                        // A location is forwarded only in gps mode. It goes through sendPunchInfo,
                        // which takes its location branch and sends success "1".
                        sendPunchInfo(null, location, null, true);
                    }
                    break;
                case "ACTION_SHOW_MOCK_SETTING": // fake gps
                    // No punch type check is made here, because sendGpsResult drops the map itself
                    // unless the stored type is gps.
                    sendGpsResult(false, "-1", null);
                    break;
                case "ACTION_REQUIRE_ENABLE_GPS": // location off
                    sendGpsResult(false, "0", null);
                    break;
            }
        }
    };

    private void registerGpsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_NEW_LOCATION");
        intentFilter.addAction("ACTION_SHOW_MOCK_SETTING");
        LocalBroadcastManager.getInstance(context).registerReceiver(gpsReceiver, intentFilter);
    }

    private WifiPunchSupport wifiPunchSupport;
    private GpsPunchSupport locationSupport;
    private BluetoothEnabler bluetoothSupport;

    /**
     * Scan completions are delivered here for every scan, but a list is forwarded only while the
     * stored type is wifiAdmin.
     */
    private final WifiPunchSupport.WifiScanReceiver wifiScanReceiver = new WifiPunchSupport.WifiScanReceiver() {
        @Override
        protected void onScanComplete(ListWifiModel listWifiModel) {
            if (PunchType.wifiAdmin.name().equals(MockSettingsChecker.getPunchType())) {
                sendWifiAdminResult(listWifiModel);
            }
        }
    };

    private void registerWifiScanReceiver() {
        IntentFilter intentFilter = WifiPunchSupport.createWifiFilter();
        // Registered on the real context rather than LocalBroadcastManager, because scan results
        // come from the system as global broadcasts.
        context.registerReceiver(wifiScanReceiver, intentFilter);
    }

    /**
     * Reacts to system Wi-Fi, connectivity, Bluetooth and location-provider changes, and pushes a
     * fresh result for the active punch type.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.debug("BroadcastReceiver", "onReceive - Action: " + action);
            switch (action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // Both actions lead to the same path. In wifi mode, sendWifiInfo re-reads the
                // connection and GPS state and sends the current result.
                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    if (PunchType.wifi.name().equals(MockSettingsChecker.getPunchType())) {
                        sendWifiInfo();
                    }
                    break;
                }

                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    // A missing extra defaults to STATE_OFF. The intermediate turning-on and
                    // turning-off states match neither branch below, so they send nothing.
                    bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    /*
                        STATE_OFF = 10. Indicates the local Bluetooth adapter is off
                        STATE_ON = 12. Indicates the local Bluetooth adapter is on
                    */
                    if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                        if (PunchType.beacon.name().equals(MockSettingsChecker.getPunchType())) {
                            sendBeaconResult(false, "0", null);
                        }
                    } else if (bluetoothState == BluetoothAdapter.STATE_ON){
                        if (PunchType.beacon.name().equals(MockSettingsChecker.getPunchType())) {
                            // Bluetooth coming on sends a success with null data. Beacon data only
                            // arrives later through beaconReceiver.
                            sendBeaconResult(true, "", null);
                        }
                    }

                    break;
                }

                case LocationManager.PROVIDERS_CHANGED_ACTION: {
                    // Runs for every provider change, whatever the punch type, before the GPS
                    // check.
                    MockSettingsChecker.setMockChecked(false);
                    // case device GPS on
                    if (PunchType.gps.name().equals(MockSettingsChecker.getPunchType())) {
                        // In gps mode, location updates restart when a provider becomes available;
                        // otherwise errorCode "0" is sent.
                        if (getLocationSupport().isGpsAvailable()) {
                            getLocationSupport().startLocationUpdates();
                        } else {
                            sendGpsResult(false, "0", null);
                        }
                    }
                    break;
                }
            }
        }
    };

    private void registerStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Global registration, because these are system broadcasts. Each register call must be
        // matched by one unregisterStateReceiver.
        context.registerReceiver(stateReceiver, intentFilter);
    }

    /**
     * From Android 12 (API 31, S) the BLUETOOTH_CONNECT runtime permission is checked first. Its
     * request uses code 1, the same code as the beacon permissions, so a grant takes the beacon
     * branch of onRequestPermissionsResult, which also starts BeaconService.
     */
    private void enableBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
            } else {
                getBluetoothSupport().requestBluetoothEnable();
            }
        } else {
            getBluetoothSupport().requestBluetoothEnable();
        }
    }

    private void unregisterBeaconReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(beaconReceiver);
    }

    private void unregisterStateReceiver() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must be paired with exactly one registerStateReceiver.
        context.unregisterReceiver(stateReceiver);
    }

    private void unregisterGpsReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(gpsReceiver);
    }

    private void unregisterWifiScanReceiver() {
        // Same pairing rule as unregisterStateReceiver, for the globally registered scan-result
        // receiver.
        context.unregisterReceiver(wifiScanReceiver);
    }

    /**
     * Wraps the connected network in a one-element list, so that Dart receives a list of maps in
     * the same shape as the admin scan list.
     */
    private ArrayList<Map<String, Object>> buildCurrentWifiInfo() {
        Map<String, Object> wifiConnected = new HashMap<>();
        wifiConnected.put("wifiName", WifiNameResolver.getWifiName(context));
        wifiConnected.put("wifiMac", WifiNameResolver.getWifiMac(context));
        wifiConnected.put("wifiEncrypt", WifiNameResolver.getWifiEncrypt(context));
        ArrayList<Map<String, Object>> data = new ArrayList<>();
        data.add(wifiConnected);
        return data;
    }

    /**
     * Turns each scanned network into a map. The wifiEncrypt value is WifiNameResolver.encrypt of
     * "mac|name"; for example, mac "aa:bb" and name "Office" give encrypt("aa:bb|Office").
     * isRegister is true when WifiPunchSupport already holds that same encrypted value. A null
     * input returns null, which is how error results end up with null data.
     */
    private ArrayList<Map<String, Object>> buildWifiList(ListWifiModel result) {
        if (result != null) {
            ArrayList<Map<String, Object>> data = new ArrayList<>();
            for (WifiModel wifiModel : result.getList()) {
                Map<String, Object> wifiMap = new HashMap<>();
                String name = WifiNameResolver.encrypt(wifiModel.getWifiMac() + "|" + wifiModel.getWifiName());
                wifiMap.put("wifiEncrypt", name);
                wifiMap.put("wifiName", wifiModel.getWifiName());
                wifiMap.put("wifiMac", wifiModel.getWifiMac());
                wifiMap.put("wifiConnected", wifiModel.isConnected());
                wifiMap.put("isRegister", getWifiPunchSupport().containsResponseName(name));
                data.add(wifiMap);
            }
            return data;
        }
        return null;
    }

    /**
     * Converts each beacon with toMap. A null list returns null, so error and state-only beacon
     * results send null data.
     */
    private ArrayList<Map<String, Object>> toBeaconMaps(ArrayList<BeaconModel> beaconModels) {
        if (beaconModels != null) {
            ArrayList<Map<String, Object>> data = new ArrayList<>();
            for (BeaconModel bm : beaconModels) {
                data.add(bm.toMap());
            }
            return data;
        }
        return null;
    }

    // MethodCallHandler
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        LogUtil.debug("PunchPlugin", "onMethodCall - Method: " + call.method);
        LogUtil.debug("PunchPlugin", "onMethodCall - Arguments: " + call.arguments);
        switch (call.method) {
            case "enablePermissionBluetooth": {
                openAppSettings();
                result.success(true);
                break;
            }

            case "enableBluetooth": {
                enableBluetooth();
                result.success(true);
                break;
            }

            case "onStart": {
                String type = call.argument("type");
                // The type is stored before the scan starts so that the send filters already
                // match. An unrecognised type is still stored, but nothing is started.
                MockSettingsChecker.setPunchType(type);
                if (PunchType.wifi.name().equals(type)) {
                    startWifiScan();
                } else if (PunchType.gps.name().equals(type)) {
                    startGpsScan();
                } else if (PunchType.beacon.name().equals(type)) {
                    startBeaconScan();
                }
                result.success(true);
                break;
            }
            case "onStop": {
                // onStop leaves the stored punch type unchanged, so lifecycle restarts and
                // receivers keep acting on that type.
                String type = call.argument("type");
                if (PunchType.wifi.name().equals(type)) {
                    stopWifiScan();
                } else if (PunchType.gps.name().equals(type)) {
                    stopGpsScan();
                } else if (PunchType.beacon.name().equals(type)) {
                    stopBeaconScan();
                }
                result.success(true);
                break;
            }

            case "disableMockLocation": {
                openDevSettings();
                result.success(true);
                break;
            }

            case "showSettingEnableGps": {
                openLocationSettings();
                result.success(true);
                break;
            }

            case "onStartForAdmin": {
                String type = call.argument("type");
                // Only the wifi type has an admin mode. For any other type the stored type stays
                // as it was and the call still replies true.
                if (PunchType.wifi.name().equals(type)) {
                    MockSettingsChecker.setPunchType(PunchType.wifiAdmin.name());
                    startWifiAdminScan();
                }
                result.success(true);
                break;
            }

            case "onStopAdmin": {
                stopWifiAdminScan();
                result.success(true);
                break;
            }

            case "stopScanAll": {
                stopAllScans();
                result.success(true);
                break;
            }

            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Re-checks Wi-Fi and GPS when each scan completes. It sends the list only when both are on,
     * and otherwise sends "-3" (no Wi-Fi) or "0" (location off). The type field is "wifi" even on
     * the admin channel.
     */
    private void sendWifiAdminResult(ListWifiModel listWifiModel) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", PunchType.wifi.name());
        // case device wifi on
        if (getWifiPunchSupport().isWifiConnected()) {
            // case device GPS on
            if (getLocationSupport().isGpsAvailable()) {
                map.put("success", "1");
                map.put("data", buildWifiList(listWifiModel));
                map.put("errorCode", "");
            } else {
                map.put("success", "0");
                map.put("data", null);
                map.put("errorCode", "0");
            }
        } else {
            map.put("success", "0");
            map.put("data", null);
            map.put("errorCode", "-3");
        }
        // Checked again here even though wifiScanReceiver already filters, so a type change in
        // between drops the result.
        if (PunchType.wifiAdmin.name().equals(MockSettingsChecker.getPunchType())) {
            methodChannel.invokeMethod("onPunchAdmin", map);
        }
    }

    private void sendWifiResult(boolean success, String errorCode, ListWifiModel result) {
        // Non-admin shortcut: results go to "onPunch" and need the stored type wifi.
        sendWifiPunch(success, errorCode, result, false);
    }

    /**
     * Builds a Wi-Fi result map. isAdmin selects the channel method, and each method is sent only
     * while its own matching type is stored.
     */
    private void sendWifiPunch(boolean success, String errorCode, ListWifiModel result, boolean isAdmin) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", PunchType.wifi.name());
        map.put("success", success ? "1" : "0");
        map.put("data", buildWifiList(result));
        map.put("errorCode", errorCode);

        if (isAdmin) {
            if (PunchType.wifiAdmin.name().equals(MockSettingsChecker.getPunchType())) {
                methodChannel.invokeMethod("onPunchAdmin", map);
            }
        } else {
            if (PunchType.wifi.name().equals(MockSettingsChecker.getPunchType())) {
                methodChannel.invokeMethod("onPunch", map);
            }
        }
    }

    /**
     * Every beacon result passes through here, and it is sent only while the stored type is
     * beacon.
     */
    private void sendBeaconResult(boolean success, String errorCode, ArrayList<BeaconModel> result) {
        Map<String, Object> map = new HashMap<>();
        map.put("success", success ? "1" : "0");
        map.put("errorCode", errorCode);
        map.put("type", PunchType.beacon.name());
        map.put("data", toBeaconMaps(result));
        if (PunchType.beacon.name().equals(MockSettingsChecker.getPunchType())) {
            methodChannel.invokeMethod("onPunch", map);
        }
    }

    /**
     * Sends a GPS result. The try block means an exception while building or sending is printed
     * instead of escaping into the calling receiver or permission callback.
     */
    private void sendGpsResult(boolean success, String errorCode, Location location) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("success", success ? "1" : "0");
            map.put("errorCode", errorCode);
            map.put("type", PunchType.gps.name());
            if (location != null) {
                Map<String, Object> locationMap = new HashMap<>();
                locationMap.put("latitude", location.getLatitude());
                locationMap.put("longitude", location.getLongitude());

                // case use NETWORK_PROVIDER is true
                if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                    if (!TextUtils.isEmpty(WifiNameResolver.getWifiName(context))){
                        if(!TextUtils.isEmpty(WifiNameResolver.getWifiMac(context))){
                            locationMap.put("wifi", WifiNameResolver.getWifiName(context));
                            locationMap.put("mac", WifiNameResolver.getWifiMac(context));
                        }
                    }
                }

                ArrayList<Map<String, Object>> locations = new ArrayList<>();
                locations.add(locationMap);
                map.put("data", locations);
            } else {
                map.put("data", null);
            }
            LogUtil.debug("DKM", "map: " + map);

            if (PunchType.gps.name().equals(MockSettingsChecker.getPunchType())) {
                methodChannel.invokeMethod("onPunch", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the current connection state in wifi mode: success with the connected network, "0"
     * when location is off, or "-3" when Wi-Fi is not connected.
     */
    private void sendWifiInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", PunchType.wifi.name());
        try {
            // if wifi connected
            if (getWifiPunchSupport().isWifiConnected()) {
                // if gps on
                if (getLocationSupport().isGpsAvailable()) {
                    map.put("success", "1");
                    map.put("data", buildCurrentWifiInfo());
                    map.put("errorCode", "");
                } else {
                    map.put("data", null);
                    map.put("errorCode", "0");
                    map.put("success", "0");
                }
            } else {
                map.put("success", "0");
                map.put("data", null);
                map.put("errorCode", "-3");
            }
            // deliver result to flutter engine
            if (PunchType.wifi.name().equals(MockSettingsChecker.getPunchType())) {
                methodChannel.invokeMethod("onPunch", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a success-style "onPunch" event with no punch type check. The branch is chosen by
     * whichever argument is non-null, in the order beacons, location, wifi type. If all three are
     * empty, an empty map is still sent.
     */
    public void sendPunchInfo(ArrayList<BeaconModel> beaconList, Location location, String wifiType, boolean success) {
        Map<String, Object> map = new HashMap<>();
        if (beaconList != null) {
            map.put("success", success ? "1" : "0");
            map.put("type", PunchType.beacon.name());
            map.put("data", toBeaconMaps(beaconList));
            map.put("errorCode", "");
        } else if (location != null) {
            // This branch adds only latitude and longitude; unlike sendGpsResult, it never
            // attaches the Wi-Fi name or MAC.
            map.put("type", PunchType.gps.name());
            Map<String, Object> locationMap = new HashMap<>();
            map.put("success", success ? "1" : "0");
            locationMap.put("latitude", location.getLatitude());
            locationMap.put("longitude", location.getLongitude());
            ArrayList<Map<String, Object>> locations = new ArrayList<>();
            locations.add(locationMap);
            map.put("data", locations);
            map.put("errorCode", "");
        } else if (!TextUtils.isEmpty(wifiType)) {
            map.put("success", success ? "1" : "0");
            map.put("type", PunchType.wifi.name());
            map.put("data", buildCurrentWifiInfo());
            map.put("errorCode", "");
        }
        LogUtil.debug("sendPunchInfo - onPunch", map.toString());
        // Unlike the other send methods, no punch type check is made here, so callers must filter
        // by type first, as wifiScanTask and gpsReceiver do.
        methodChannel.invokeMethod("onPunch", map);
    }

    private void openDevSettings() {
        // Opens the system developer-options screen, where mock-location apps are configured.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }

    private void openLocationSettings() {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Opens this app's detail settings page so the user can grant permissions. NEW_TASK is added
     * because the intent is started from the application context.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    private void stopBeaconScan() {
        // A null token removes every pending message on beaconHandler, which cancels a deferred
        // startBeaconScanDelayed that has not run yet.
        beaconHandler.removeCallbacksAndMessages(null);
        BeaconService.stop(context);
    }

    private void stopWifiScan() {
        // Clearing the flag as well as removing the callback matters: a run already in progress
        // sees false and does not post itself again.
        wifiRunning = false;
        handler.removeCallbacks(wifiScanTask);
    }

    private void stopGpsScan() {
        getLocationSupport().stopLocationUpdates();
    }

    private void stopWifiAdminScan() {
        wifiAdminRunning = false;
        handler.removeCallbacks(wifiAdminScanTask);
    }

    /**
     * Location updates and both Wi-Fi loops are always stopped, but BeaconService is stopped only
     * when the stored type is beacon.
     */
    private void stopAllScans() {
        stopGpsScan();
        if (MockSettingsChecker.getPunchType().equals(PunchType.beacon.name())) {
            stopBeaconScan();
        }
        stopWifiScan();
        stopWifiAdminScan();
    }

    /**
     * Without the beacon permissions, it asks for them with request code 1, and
     * onRequestPermissionsResult starts the service on grant. With Bluetooth off, it reports "0"
     * but still starts BeaconService.
     */
    public void startBeaconScanDelayed() {
        if (!DeviceSupportUtil.hasPermissions(activity)) {
            ActivityCompat.requestPermissions(activity, DeviceSupportUtil.getPermissions(), 1);
        } else {
            // bluetooth off
            if (!DeviceSupportUtil.isBluetoothEnabled(activity)) {
                sendBeaconResult(false, "0", null);
            }
            // start BeaconService
            BeaconService.start(context);
        }
    }

    // MARK:- PUBLIC
    public void startWifiAdminScan() {
        if (!getWifiPunchSupport().isWifiConnected()) {
            sendWifiPunch(false, "-3", null, true);
        }
        if (!getLocationSupport().isGpsAvailable()) {
            sendWifiPunch(false, "0", null, true);
        }
        wifiAdminRunning = true;
        handler.removeCallbacks(wifiAdminScanTask);
        handler.postDelayed(wifiAdminScanTask, 1000);
    }

    /**
     * Without fine location, permissions are requested with code 2, and onRequestPermissionsResult
     * then continues the same GPS-on check.
     */
    public void startGpsScan() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, GpsPunchSupport.LOCATION_PERMISSIONS, 2);
        } else {
            // case device GPS on
            if (!getLocationSupport().isGpsAvailable()) {
                sendGpsResult(false, "0", null);
            } else {
                getLocationSupport().startLocationUpdates();
            }
        }
    }

    /**
     * Both checks run even if the first one fails, so with Wi-Fi and GPS both off Dart receives
     * "-3" and then "0". The polling loop still starts 1 s later, and removing first keeps a
     * single pending run.
     */
    public void startWifiScan() {
        // case device wifi on
        if (!getWifiPunchSupport().isWifiConnected()) {
            sendWifiResult(false, "-3", null);
        }
        // case device GPS on
        if (!getLocationSupport().isGpsAvailable()) {
            sendWifiResult(false, "0", null);
        }
        wifiRunning = true;
        handler.removeCallbacks(wifiScanTask);
        handler.postDelayed(wifiScanTask, 1000);
    }

    public void startBeaconScan() {
        // onStart stores the type before calling here, so that path always takes the 500 ms
        // deferred start through beaconHandler. The immediate branch runs only when another type
        // is stored.
        if (MockSettingsChecker.getPunchType().equals(PunchType.beacon.name())) {
            beaconHandler.postDelayed(this::startBeaconScanDelayed, 500);
        } else {

            if (!DeviceSupportUtil.hasPermissions(activity)) {
                ActivityCompat.requestPermissions(activity, DeviceSupportUtil.getPermissions(), 1);
            } else {
                // bluetooth off
                if (!DeviceSupportUtil.isBluetoothEnabled(activity)) {
                    sendBeaconResult(false, "0", null);
                }

                // start BeaconService
                BeaconService.start(context);
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    /**
     * Registered on the Application, so this runs whenever any activity of the app starts. It
     * resumes the scan for the stored punch type.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (MockSettingsChecker.getPunchType().equals(PunchType.gps.name())) {
            startGpsScan();
        }
        if (MockSettingsChecker.getPunchType().equals(PunchType.wifi.name())) {
            startWifiScan();
        }
        if (MockSettingsChecker.getPunchType().equals(PunchType.beacon.name())) {
            startBeaconScan();
        }
        if (MockSettingsChecker.getPunchType().equals(PunchType.wifiAdmin.name())) {
            startWifiAdminScan();
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    /**
     * Mirror of onActivityStarted: stops the scan for the stored punch type whenever any activity
     * of the app stops.
     */
    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (MockSettingsChecker.getPunchType().equals(PunchType.gps.name())) {
            stopGpsScan();
        }
        if (MockSettingsChecker.getPunchType().equals(PunchType.wifi.name())) {
            stopWifiScan();
        }
        if (MockSettingsChecker.getPunchType().equals(PunchType.beacon.name())) {
            stopBeaconScan();
        }
        if (MockSettingsChecker.getPunchType().equals(PunchType.wifiAdmin.name())) {
            stopWifiAdminScan();
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    /**
     * Runs when any activity of the app is destroyed. It removes these callbacks, unregisters all
     * four receivers, releases location support and stops BeaconService.
     */
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        handler.removeCallbacks(wifiScanTask);
        unregisterWifiScanReceiver();
        unregisterBeaconReceiver();
        unregisterGpsReceiver();
        unregisterStateReceiver();
        getLocationSupport().release();
        getLocationSupport().stopLocationUpdates();
        BeaconService.stop(context);
    }

    @Override
    public void onAttachedToEngine(@NonNull Binding binding) {
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), "plugins.flutter.io/punch_native_plugin");
        methodChannel.setMethodCallHandler(this);
        context = binding.getContext();
        MockSettingsChecker.init(context);

        initWifiManager();
        registerBeaconReceiver();
        registerGpsReceiver();
        registerStateReceiver();
        registerWifiScanReceiver();
    }

    @Override
    public void onDetachedFromEngine(@NonNull Binding binding) {
        // Only detaches the call handler; the receivers registered at attach time are not touched
        // here.
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Registers this plugin for permission and activity results, so that the request codes 1
        // and 2 used by the start methods come back here.
        activity = binding.getActivity();
        binding.addActivityResultListener(this);
        binding.addRequestPermissionsResultListener(this);
        // Unregistered in onActivityDestroyed, where the receivers are torn down.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Replaces the activity and registers this plugin's result listeners on the new binding.
        activity = binding.getActivity();
        binding.addActivityResultListener(this);
        binding.addRequestPermissionsResultListener(this);
    }

    @Override
    public void onDetachedFromActivity() {
        // Clears the activity reference only. The application lifecycle callbacks stay registered
        // until onActivityDestroyed.
        activity = null;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
        // Performs the same wifiManager setup and receiver registration as onAttachedToEngine.
        initWifiManager();
        registerBeaconReceiver();
        registerGpsReceiver();
        registerStateReceiver();
        registerWifiScanReceiver();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // Same restart rule as onActivityStarted: only the scan of the stored punch type is
        // started.
        if (MockSettingsChecker.getPunchType().equals(PunchType.gps.name())) {
            startGpsScan();
        }
        if (MockSettingsChecker.getPunchType().equals(PunchType.wifi.name())) {
            startWifiScan();
        }
        if (MockSettingsChecker.getPunchType().equals(PunchType.beacon.name())) {
            startBeaconScan();
        }
        if (MockSettingsChecker.getPunchType().equals(PunchType.wifiAdmin.name())) {
            startWifiAdminScan();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        // Same stop rule as onActivityStopped.
        if (MockSettingsChecker.getPunchType().equals(PunchType.gps.name())) {
            stopGpsScan();
        }
        if (MockSettingsChecker.getPunchType().equals(PunchType.wifi.name())) {
            stopWifiScan();
        }
        if (MockSettingsChecker.getPunchType().equals(PunchType.beacon.name())) {
            stopBeaconScan();
        }
        if (MockSettingsChecker.getPunchType().equals(PunchType.wifiAdmin.name())) {
            stopWifiAdminScan();
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        // Performs the same teardown as onActivityDestroyed, apart from the lifecycle-callback
        // removal.
        handler.removeCallbacks(wifiScanTask);
        unregisterWifiScanReceiver();
        unregisterBeaconReceiver();
        unregisterGpsReceiver();
        unregisterStateReceiver();
        getLocationSupport().release();
        getLocationSupport().stopLocationUpdates();
        BeaconService.stop(context);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 2 && resultCode == Activity.RESULT_CANCELED && bluetoothState != 0) {
            // nothing is handled here
        }
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // RQ_BEACON
        if (requestCode == 1) {
            boolean isGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            if (isGranted) {
                // enable bluetooth
                if (!DeviceSupportUtil.isBluetoothEnabled(activity)) {
                    getBluetoothSupport().requestBluetoothEnable();
                }
                // start BeaconService
                BeaconService.start(context);
                return true;
            } else {
                sendBeaconResult(false, "-5", null);
                return false;
            }
        }
        // RQ_GPS
        else if (requestCode == 2) {
            boolean isGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            if (isGranted) {
                // case device GPS on
                if (!getLocationSupport().isGpsAvailable()) {
                    sendGpsResult(false, "0", null);
                } else {
                    getLocationSupport().startLocationUpdates();
                }
                return true;
            } else {
                sendGpsResult(false, "-2", null);
                return false;
            }
        }
        return false;
    }

    /**
     * Constant names are compared as strings against the type stored in MockSettingsChecker.
     * wifiAdmin is stored only by onStartForAdmin and is never sent as the type field of a map.
     */
    public enum PunchType {
        wifi,
        gps,
        beacon,
        wifiAdmin
    }
}
