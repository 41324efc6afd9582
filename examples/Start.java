/*
 * Plays a script of device and Dart-side events against MainActivity under Robolectric and prints
 * what the app does in response. play sets up device state, starts the activity and prints every
 * message the Dart side is handed. Then, for each script line, it calls act, drains the main
 * looper, runs any services the app started, and calls report. report uses shownNotifications and
 * shownAlarms to print each notification or alarm once until it changes or goes away, and records
 * lastNotification for a later "open" line. services keeps one running controller per service
 * class across lines, so repeated starts reach the same instance.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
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
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;
import com.melrelix.beaconset.Beacon;
import com.melrelix.beaconset.ConnectService;
import com.miraria.mobilehr.MainActivity;
import com.miraria.mobilehr.push.HRFirebaseMessagingService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.flutter.plugin.common.MethodChannel;

/**
 * The start's example: launches MainActivity under Robolectric and plays the script named by
 * -Dscript, one action a line, standing in for the Dart side and the device; TODAY and TOMORROW
 * in a line become those dates (yyyy-MM-dd). See README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Notification id to the "title | text" string last printed for it; an id whose text is
     * unchanged is not printed again.
     */
    private final Map<Integer, String> shownNotifications = new HashMap<>();
    /**
     * Backed by an IdentityHashMap, so alarms are told apart by reference: each ScheduledAlarm
     * object prints once, and a newly scheduled object prints even if it equals an older one.
     */
    private final Set<ShadowAlarmManager.ScheduledAlarm> shownAlarms = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /**
     * One controller per service class, filled and pruned by runStartedServices.
     */
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<>();
    private ActivityController<MainActivity> controller;
    /**
     * The last notification report printed; "open" reads its content intent, so a script must show
     * a notification before it opens one.
     */
    private Notification lastNotification;

    @Test
    public void play() throws Exception {
        // Device state is set before the activity is built, because setup() takes it from create
        // through resume in one call and the app may read this state while starting; notification
        // permission starts out granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // An empty list rather than none, so Wi-Fi scan results read before any "scan" line come
        // back empty.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        // A fixed ANDROID_ID, so the device id the app reads is the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b3d4e67");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The lambda prints each channel and message it is handed, marked "dart <-".
        controller.get().getFlutterEngine().getDartExecutor().setDartSide(
                (channel, message) -> System.out.println("  dart <- " + channel + " " + message));
        System.out.println("MainActivity started");
        // The script path comes from the script system property; all lines are read before the
        // first action runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The dates are ISO yyyy-MM-dd from the default clock and time zone, taken anew for
            // each line.
            line = line.replace("TODAY", LocalDate.now().toString()).replace("TOMORROW", LocalDate.now().plusDays(1).toString());
            System.out.println("> " + line);
            // At most four words, and the fourth keeps its spaces: "call CH METHOD {"a": 1}" gives
            // w = [call, CH, METHOD, {"a": 1}]. Actions that need more words split line again
            // themselves.
            String[] w = line.split("\\s+", 4);
            act(w, line);
            // Idling first runs the work the action posted. Any services that work started then
            // run, and report comes last so it sees the effects of both.
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            report();
        }
    }

    /**
     * Runs one script action, chosen by its first word; w holds up to four words, and line holds
     * the whole text for actions that parse it again.
     */
    private void act(String[] w, String line) throws Exception {
        MainActivity activity = controller.get();
        switch (w[0]) {
            case "call": {
                // The optional fourth word is a JSON object turned into plain maps, lists and
                // values by toJava; without it the call has no arguments.
                Object args = w.length > 3 ? toJava(new JSONObject(w[3])) : null;
                // Calls the app's handler as if from Dart on channel w[1] with method w[2], and
                // prints the success, error or notImplemented reply.
                activity.getFlutterEngine().getDartExecutor().callFromDart(w[1], w[2], args, new MethodChannel.Result() {
                    public void success(Object result) { System.out.println("  reply: " + result); }
                    public void error(String code, String message, Object details) { System.out.println("  error: " + code + " " + message); }
                    public void notImplemented() { System.out.println("  notImplemented"); }
                });
                break;
            }
            case "push": {
                Map<String, String> data = new HashMap<>();
                // substring(4) drops the word "push", leaving the JSON object of data fields; each
                // value is read as a string for the message's string map.
                JSONObject json = new JSONObject(line.substring(4).trim());
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, json.getString(key));
                }
                // Delivered to a fresh service instance from service(), not to one kept in
                // services.
                service().onMessageReceived(new RemoteMessage.Builder("hrapp@fcm.googleapis.com").setData(data).build());
                break;
            }
            case "token":
                service().onNewToken(w[1]);
                break;
            case "open":
                // Hands the intent saved in the last notification's content PendingIntent to the
                // running activity as a new intent, as a tap would.
                controller.newIntent(shadowOf(lastNotification.contentIntent).getSavedIntent());
                break;
            case "alarm": {
                ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
                // Only the alarm the shadow reports as next is fired; later ones need further
                // "alarm" lines.
                ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
                if (next == null) {
                    System.out.println("  no alarm scheduled");
                } else {
                    alarms.fireAlarm(next);
                }
                break;
            }
            case "wait":
                // Advances the main looper clock by w[1] seconds, running tasks that fall due,
                // then idles every looper so work ready on other loopers also runs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(w[1])));
                for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
                break;
            case "connect": {
                // A ConnectService is created and bound here on its own, outside services. It is
                // then posted a Beacon carrying the given MAC address on the default EventBus.
                ServiceController<ConnectService> connect = Robolectric.buildService(ConnectService.class).create().bind();
                Beacon beacon = new Beacon();
                beacon.setMacAddress(w[1]);
                EventBus.getDefault().post(beacon);
                // Four checks spaced by the idle below. i = 0 idles 0 s, and each later pass idles
                // 5 s, so the prints come at 0, 5, 10 and 15 s of looper time, each with the count
                // of GATT connections opened to that device.
                for (int i = 0; i < 4; i++) {
                    shadowOf(connect.get().getMainLooper()).idleFor(Duration.ofSeconds(i == 0 ? 0 : 5));
                    System.out.println("  after " + (i * 5) + " s, connection tries: " + shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(w[1])).getBluetoothGatts().size());
                }
                break;
            }
            case "grant":
            case "deny": {
                ShadowActivity.IntentForResult request;
                // Pulls started-for-result activities until a permission request turns up;
                // anything pulled before it is consumed and gone for later lines.
                do {
                    request = shadowOf(activity).getNextStartedActivityForResult();
                } while (request != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction()));
                if (request == null) {
                    System.out.println("  no permission asked");
                    break;
                }
                String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                // A new int array is all zeros, which is PERMISSION_GRANTED, so only deny needs
                // filling, with PERMISSION_DENIED.
                int[] results = new int[permissions.length];
                if (w[0].equals("grant")) {
                    // The shadow's grants change too, so later permission checks agree with the
                    // result delivered.
                    shadowOf(app).grantPermissions(permissions);
                } else {
                    shadowOf(app).denyPermissions(permissions);
                    java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                // Returned as the result for the request intent, carrying the names and per-name
                // results extras in the form the system permission dialog returns.
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                break;
            }
            case "gps":
                // Only "on" enables the GPS provider; any other word disables it.
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, w[1].equals("on"));
                break;
            case "location": {
                // Split again over the whole line. Words 1 to 3 are latitude, longitude and
                // accuracy, and the words "network" and "mock" anywhere switch the provider and
                // set the mock flag; for example, "location 35.6 139.7 12 network" gives a network
                // fix with 12 m accuracy.
                List<String> v = java.util.Arrays.asList(line.split("\\s+"));
                Location location = new Location(v.contains("network") ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(v.get(1)));
                location.setLongitude(Double.parseDouble(v.get(2)));
                location.setAccuracy(Float.parseFloat(v.get(3)));
                location.setTime(System.currentTimeMillis());
                // Elapsed time comes from the Robolectric clock, so the fix looks current against
                // SystemClock.
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                location.setMock(v.contains("mock"));
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
                break;
            }
            case "wifi": {
                // "wifi off" disconnects; any other w[1] is the SSID, with the BSSID in w[2].
                boolean on = !w[1].equals("off");
                ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                        on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
                // A fresh WifiInfo each time; when off, it stays without SSID or BSSID.
                WifiInfo info = ShadowWifiInfo.newInstance();
                if (on) {
                    shadowOf(info).setSSID(w[1]);
                    shadowOf(info).setBSSID(w[2]);
                }
                shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
                // Broadcast so that receivers registered for Wi-Fi state changes can read the
                // state set above.
                app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
                break;
            }
            case "scan": {
                String[] v = line.split("\\s+");
                List<android.net.wifi.ScanResult> results = new ArrayList<>();
                // Words after "scan" are SSID and BSSID pairs. An unpaired last word is skipped,
                // so "scan A a1 B" yields only A, and "scan" alone publishes an empty list.
                for (int i = 1; i + 1 < v.length; i += 2) {
                    android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
                    result.SSID = v[i];
                    result.BSSID = v[i + 1];
                    results.add(result);
                }
                shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
                app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                break;
            }
            case "bluetooth": {
                boolean on = w[1].equals("on");
                // Only "on" enables the adapter; the broadcast carries the matching EXTRA_STATE.
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
                break;
            }
            case "beacon":
                beacon(line.split("\\s+"));
                break;
            case "background":
                // Takes the activity through pause and stop; "foreground" brings it back through
                // restart and resume.
                controller.pause().stop();
                break;
            case "foreground":
                controller.restart().resume();
                break;
            case "trim":
                // w[1] is passed unchanged as the trim level number.
                activity.onTrimMemory(Integer.parseInt(w[1]));
                break;
            default:
                System.out.println("  unknown action");
        }
    }

    /**
     * beacon UUID MAJOR MINOR RSSI ADDRESS NAME BATTERY: an iBeacon advertisement, with the battery
     * level as service data, handed to every running Bluetooth LE scan.
     */
    private void beacon(String[] v) {
        // Every word from v[1] to v[7] is required; a malformed UUID or number throws out of act
        // and ends the run.
        UUID uuid = UUID.fromString(v[1]);
        // The name's bytes use the platform default charset.
        byte[] name = v[6].getBytes();
        // The capacity matches the writes below exactly: 3, then 6 + 16 + 5 = 27, then 2 plus the
        // name, then 5. A 4-byte name gives 41 bytes, so ad.array() has no unused tail.
        ByteBuffer ad = ByteBuffer.allocate(3 + 27 + 2 + name.length + 5);
        ad.put(new byte[]{2, 0x01, 0x06});
        ad.put((byte) 26).put((byte) 0xFF).put((byte) 0x4C).put((byte) 0x00).put((byte) 0x02).put((byte) 0x15);
        // ByteBuffer is big-endian by default, so the UUID's most significant byte goes first.
        ad.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        // The (short) cast keeps the low 16 bits, so 65535 becomes -1 but still writes the bytes
        // FF FF.
        ad.putShort((short) Integer.parseInt(v[2])).putShort((short) Integer.parseInt(v[3])).put((byte) -59);
        ad.put((byte) (1 + name.length)).put((byte) 0x09).put(name);
        // Only the battery word's low 8 bits are written; for example, 100 becomes 0x64.
        ad.put((byte) 4).put((byte) 0x16).put((byte) 0x0F).put((byte) 0x18).put((byte) Integer.parseInt(v[7]));
        // RSSI comes from v[4], the device from address v[5], and the timestamp from the
        // Robolectric elapsed clock.
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(v[5]),
                ScanRecord.parseFromBytes(ad.array()), Integer.parseInt(v[4]), SystemClock.elapsedRealtimeNanos());
        Set<ScanCallback> callbacks = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
        if (callbacks.isEmpty()) System.out.println("  no scan running");
        // Iterates a copy, so a callback that stops or starts a scan while handling the result
        // does not alter the set being looped over.
        for (ScanCallback callback : new ArrayList<>(callbacks)) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Runs the services the app started, as the system would; one instance a class.
     */
    private void runStartedServices() {
        Intent intent;
        // Reads the queue until it is empty, so services started by another service's startCommand
        // during this loop run too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type;
            try {
                // The service class comes from the intent's component name; an unknown class stops
                // the run with IllegalStateException.
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                // The first start of a class builds, creates and starts it with flags 0 and start
                // id 1; later starts reuse that instance with the new intent.
                services.put(type, Robolectric.buildService(type, intent).create().startCommand(0, 1));
            } else {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        // After all starts, services that called stopSelf are destroyed and dropped, so the next
        // start of that class builds a new instance; Iterator.remove keeps the loop valid while
        // removing.
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                it.remove();
            }
        }
    }

    /**
     * Each call builds and creates a new instance, which is not added to services.
     */
    private HRFirebaseMessagingService service() {
        return Robolectric.buildService(HRFirebaseMessagingService.class).create().get();
    }

    /**
     * Prints what the app did since the last action: notifications, alarms, activities started.
     */
    private void report() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // put returns the text printed before for this id, or null for a new id. A notification
        // therefore prints when it is new or its title or text changed, and lastNotification ends
        // as the last one printed.
        for (StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            Notification n = sbn.getNotification();
            String text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (!text.equals(shownNotifications.put(sbn.getId(), text))) {
                System.out.println("  notification #" + sbn.getId() + ": " + text);
                lastNotification = n;
            }
        }
        // Ids no longer active are forgotten, so a notification posted again later under the same
        // id prints again.
        shownNotifications.keySet().retainAll(idsOf(shadowOf(nm).getActiveNotifications()));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // add is true only for an alarm object not yet printed.
            if (shownAlarms.add(alarm)) {
                // Falls back to showIntent when the alarm has no operation PendingIntent.
                PendingIntent operation = alarm.operation != null ? alarm.operation : alarm.showIntent;
                Intent intent = shadowOf(operation).getSavedIntent();
                // Prints the trigger time as a Date in the default time zone, then the intent's
                // extras or "{}".
                System.out.println("  alarm at " + new java.util.Date(alarm.getTriggerAtMs()) + ": " + (intent.getExtras() == null ? "{}" : intent.getExtras()));
            }
        }
        // Alarms no longer scheduled, including fired ones, leave the set.
        shownAlarms.retainAll(alarms);
        Intent started;
        // Drains the started-activity queue, so each start prints once.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("  activity started: " + started.getAction() + " " + started.getData());
        }
    }

    /**
     * Collects the ids of the given notifications; report uses them to prune shownNotifications.
     */
    private static Set<Integer> idsOf(StatusBarNotification[] notifications) {
        Set<Integer> ids = new HashSet<>();
        for (StatusBarNotification sbn : notifications) ids.add(sbn.getId());
        return ids;
    }

    /**
     * Turns org.json values into Map, List and plain values for the channel call, recursing into
     * nested objects and arrays. JSONObject.NULL becomes null, so {"a":[1,null]} becomes a map
     * from a to the list [1, null].
     */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
