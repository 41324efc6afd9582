/*
 * Drives HRFirebaseMessagingService with data-only RemoteMessages inside a Robolectric
 * MainActivity, then checks what lands in the shadow NotificationManager and on local broadcasts.
 * Each message goes through receive, which packs alternating key/value strings into the message
 * data, runs it on a freshly created service and then drains the main looper before the asserts.
 * Tests that expect output first run applyLoggedSettings through HrAppNotificationPluginTest. One
 * test leaves that call out and expects nothing to be shown. Another clears the logged-in flag in
 * AppPrefs afterwards and then expects only the cEMER message to be shown.
 */
package com.miraria.mobilehr.push;

import static com.miraria.mobilehr.HrAppNotificationPluginTest.TODAY;
import static com.miraria.mobilehr.HrAppNotificationPluginTest.TOMORROW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.miraria.mobilehr.HrAppNotificationPluginTest;
import com.miraria.mobilehr.MainActivity;
import com.miraria.mobilehr.oldversion.timecard.model.TimeCardSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.core.AppPrefs;
import app.core.PunchStatusStore;

/**
 * Push messages handed to the messaging service as Firebase hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class HRFirebaseMessagingServiceTest {
    private MainActivity activity;
    /**
     * Shadow of the activity's NotificationManager, so tests can count and read every notification
     * that was posted.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Robolectric resets state between tests, so each test gets its own activity and its own
        // empty notification list.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Arguments must come in pairs: an odd count throws ArrayIndexOutOfBoundsException at
     * keysAndValues[i + 1]. A repeated key keeps its last value, as HashMap.put overwrites. For
     * example ("type", "cNOTICE", "msg", "Lunch") gives {type=cNOTICE, msg=Lunch}.
     */
    private void receive(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // A new service instance per message means no field of the service carries over from one
        // message to the next.
        Robolectric.buildService(HRFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("hrapp@fcm.googleapis.com").setData(data).build());
        // Runs whatever the service posted to the main thread, so notifications and broadcasts
        // exist before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageShowsNotificationAndTellsListeners() {
        HrAppNotificationPluginTest.call(activity, "applyLoggedSettings", null);
        // A one-element array, because the anonymous receiver can only change the contents of an
        // effectively final local.
        int[] received = new int[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { received[0]++; }
        }, new IntentFilter(HRAppMessageNotification.ACTION_NOTIFICATION_RECEIVED));

        receive("sender", "Kim", "msg", "Meeting at 3", "type", "cNOTICE");
        receive("sender", "Lee", "msg", "Lunch", "type", "cNOTICE");
        assertEquals(2, notifications.size());
        assertEquals(2, received[0]);
        // The order of getAllNotifications is not relied on; if the first entry is not titled Kim,
        // the second one must be.
        Notification notification = notifications.getAllNotifications().get(0);
        if (!"Kim".equals(notification.extras.getString(Notification.EXTRA_TITLE))) notification = notifications.getAllNotifications().get(1);
        assertEquals("Meeting at 3", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content PendingIntent's shadow gives back the Intent it wraps, so the test can check
        // that tapping carries the touch action and the sender and type from the message data.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HRAppMessageNotification.ACTION_NOTIFICATION_TOUCH, opened.getAction());
        assertEquals("Kim", opened.getStringExtra("sender"));
        assertEquals("cNOTICE", opened.getStringExtra("type"));
    }

    @Test
    public void nothingIsShownBeforeALogin() {
        // applyLoggedSettings is not called here, and even the cEMER type produces no
        // notification.
        receive("sender", "Boss", "msg", "Fire drill", "type", "cEMER");
        assertEquals(0, notifications.size());
    }

    @Test
    public void loggedOutShowsOnlyEmergencies() {
        HrAppNotificationPluginTest.call(activity, "applyLoggedSettings", null);
        AppPrefs.setLoggedIn(false);

        HRAppMessageNotification.showMessage(activity, null);
        receive("sender", "Kim", "msg", "Meeting at 3", "type", "cNOTICE");
        // After the logged-in flag is cleared, a cNOTICE message shows nothing.
        assertEquals(0, notifications.size());
        receive("sender", "Boss", "msg", "Fire drill", "type", "cEMER");
        assertEquals("Fire drill", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void workWeekChangeUpdatesTodayAndAlarmsSilently() {
        HrAppNotificationPluginTest.call(activity, "applyLoggedSettings", null);
        // The reminder settings are written to disk before the push arrives.
        new TimeCardSetting(HrAppNotificationPluginTest.allReminders()).saveToDisk();

        // A schedule with two rows, today from 00:00 to 23:59 and tomorrow from 09:00 to 18:00,
        // each followed by three flag strings; the asserts below expect today's status to show a
        // punch-in and no punch-out.
        receive("type", "push_change_worktime", "schedule", "[[\"" + TODAY + "\",\"00:00\",\"23:59\",\"1\",\"1\",\"0\"],"
                + "[\"" + TOMORROW + "\",\"09:00\",\"18:00\",\"1\",\"0\",\"0\"]]");
        PunchStatusStore status = PunchStatusStore.getInstance();
        assertEquals(TODAY, status.getToday());
        assertTrue(status.hasPunchIn());
        assertFalse(status.hasPunchOut());
        // containsAll only requires these three alarms, so other alarms may also be set.
        assertTrue(HrAppNotificationPluginTest.alarms(activity).containsAll(Arrays.asList(TODAY + " overtime", TOMORROW + " punch_in", TOMORROW + " tardiness")));
        // The schedule push updates state without posting any notification.
        assertEquals(0, notifications.size());
    }
}
