/*
 * Checks which GPS fixes GpsPunchSupport passes on, by listening for its local broadcasts while
 * simulated fixes go through the shadow LocationManager. Only the GPS provider is enabled, and the
 * mock-settings check is initialised and cleared before updates start. Each broadcast is logged as
 * its action without the first seven characters, plus the latitude of any attached location. The
 * test compares that log, in arrival order, to the expected list.
 */
package com.miraria.punch_native_plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.MockSettingsChecker;

@RunWith(RobolectricTestRunner.class)
public class GpsPunchSupportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Broadcasts in the order they arrived; fixChoice compares the whole list at once.
     */
    private final List<String> sent = new ArrayList<>();

    /**
     * The first fix goes out as it is; then the best of a batch of three, a best 10 s older than
     * the fresh fix, nothing worse than 50 m, and a mock fix as the mock warning.
     */
    @Test
    public void fixChoice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MockSettingsChecker.init(app);
        MockSettingsChecker.setMockChecked(false);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Location location = intent.getParcelableExtra("BUNDLE_EXT_LOCATION");
                // substring(7) drops "ACTION_", so "ACTION_UPDATE_NEW_LOCATION" carrying latitude
                // 3 is logged as "UPDATE_NEW_LOCATION 3.0".
                sent.add(intent.getAction().substring(7) + (location == null ? "" : " " + location.getLatitude()));
            }
        }, filter("ACTION_UPDATE_NEW_LOCATION", "ACTION_SHOW_MOCK_SETTING"));
        new GpsPunchSupport(app).startLocationUpdates();

        // Fix 1 (100 m) is logged as 1.0. The next three fixes, at 30, 10 and 20 m, give only
        // latitude 3. Fixes 5 to 7, at 40, 45 and 80 m spanning 4000 to 16000 ms, are expected to
        // give latitude 5. The mock fix 8 is expected to give only the mock broadcast, with no
        // location attached.
        fix(1, 100, 0, false);
        fix(2, 30, 1000, false);
        fix(3, 10, 2000, false);
        fix(4, 20, 3000, false);
        fix(5, 40, 4000, false);
        fix(6, 45, 15000, false);
        fix(7, 80, 16000, false);
        fix(8, 5, 17000, true);
        assertEquals(List.of("UPDATE_NEW_LOCATION 1.0", "UPDATE_NEW_LOCATION 3.0", "UPDATE_NEW_LOCATION 5.0",
                "SHOW_MOCK_SETTING"), sent);
    }

    private void fix(double latitude, float accuracy, long time, boolean mock) {
        // Each fix first advances the fake clock by 2 s, so delayed work becomes due and elapsed
        // realtime moves. setTime uses the given milliseconds rather than that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        shadowOf(locationManager).simulateLocation(location);
        // Delivers the simulated fix and any broadcast it leads to before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One filter that matches any of the given actions; with no actions it matches nothing.
     */
    static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }
}
