/*
 * Drives MainActivity's Flutter engine under Robolectric and invokes the HR notification method
 * channel the way Dart does, then checks what each call leaves behind in AppPrefs,
 * PunchStatusStore, TimeCardSetting, and the shadow AlarmManager and NotificationManager. The
 * static helpers call, map, allReminders and alarms are public because the time-card tests reuse
 * them against their own activity. Each test starts from a freshly set-up activity. Most tests
 * call applyLoggedSettings first, because scheduling and in-range notices act only for a logged-in
 * status store. tearDown puts back static flags that the calls change and that a new activity does
 * not reset.
 */
package com.miraria.mobilehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.miraria.hanbirohrmplus.R;
import com.miraria.mobilehr.oldversion.timecard.TimeCardManager;
import com.miraria.mobilehr.oldversion.timecard.model.TimeCardSetting;
import com.miraria.mobilehr.push.HRAppMessageNotification;
import com.miraria.mobilehr.push.HRFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.AppPrefs;
import app.core.JsonUtil;
import app.core.PunchStatusStore;
import io.flutter.plugin.common.MethodChannel;

/**
 * The HR channel's jobs, called as Dart calls them through MainActivity's engine.
 */
@RunWith(RobolectricTestRunner.class)
public class HrAppNotificationPluginTest {
    /**
     * Both are computed once when the class loads, in ISO form such as 2030-01-02, which is the
     * form the channel's date fields and the alarm extras use.
     */
    public static final String TODAY = LocalDate.now().toString(), TOMORROW = LocalDate.now().plusDays(1).toString();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its Flutter engine and
        // channel handler exist before any call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // These are static fields, so a language switch or an in-range notice in one test would
        // otherwise carry into the next.
        MainApplication.languageCode = "en";
        HRAppMessageNotification.SHOW_IN_RANGE = false;
    }

    /**
     * Calls method on the HR channel as Dart does; returns the reply, or "notImplemented".
     */
    public static Object call(MainActivity activity, String method, Object arguments) {
        // The anonymous Result can only write to a final local, hence the one-element array. The
        // tests get non-null replies, which shows the handler answers before callFromDart returns.
        // An error becomes the string "error <code>" so tests can compare it with assertEquals,
        // and a success with null looks the same as no reply.
        Object[] reply = new Object[1];
        // The channel name must match the one the activity's engine registers, or every call ends
        // as "notImplemented".
        activity.getFlutterEngine().getDartExecutor().callFromDart("com.miraria.plugin.hrapp/notification", method, arguments, new MethodChannel.Result() {
            public void success(Object result) { reply[0] = result; }
            public void error(String code, String message, Object details) { reply[0] = "error " + code; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        });
        return reply[0];
    }

    private Object call(String method, Object arguments) {
        return call(activity, method, arguments);
    }

    /**
     * Takes alternating keys and values, so map("badge", 2) gives {badge=2}. An odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException. Null values
     * are kept, which the previous-login test relies on.
     */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * Every reminder on: punch in and out 10 minutes before, tardiness 5 and overtime 30 after.
     */
    public static Map<String, Object> allReminders() {
        // Each call returns a new mutable HashMap, so a test can put() one changed entry without
        // affecting other tests.
        return map("alert_clock_in", 1, "alert_clock_in_before", 10, "alert_clock_out", 1, "alert_clock_out_before", 10,
                "alert_tardiness", 1, "alert_tardiness_after", 5, "alert_over_time", 1, "alert_over_time_after", 30);
    }

    /**
     * The scheduled time-card alarms, each as "date event".
     */
    public static List<String> alarms(Context context) {
        // Each entry is built from the saved Intent behind the alarm's PendingIntent, for example
        // "2030-01-02 punch_in". The order follows the shadow's scheduled list, so tests that
        // don't depend on order use containsAll.
        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            alarms.add(intent.getStringExtra(TimeCardManager.BUNDLE_EVENT_DATE) + " " + intent.getStringExtra(TimeCardManager.BUNDLE_EVENT_TYPE));
        }
        return alarms;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * The expected text is resolved from a copy of the configuration through a configuration
     * context, so the activity's own locale is left unchanged.
     */
    private String inLanguage(String language, int id) {
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return activity.createConfigurationContext(configuration).getString(id);
    }

    @Test
    public void applyLoggedSettingsSavesTheLogin() {
        // With fresh prefs no login id is stored yet, so what follows shows that
        // applyLoggedSettings saved it.
        assertEquals("", AppPrefs.getLoginId());

        assertEquals(true, call("applyLoggedSettings", null));
        assertTrue(PunchStatusStore.getInstance().isEnabled());
        assertTrue(AppPrefs.isLoggedIn());
        assertEquals("token", AppPrefs.getLoginId());
    }

    @Test
    public void fetchDeviceTokenGivesTheLastNewToken() {
        // Before any token has arrived, the reply is null.
        assertNull(call("fetchDeviceToken", null));
        HRFirebaseMessagingService service = Robolectric.buildService(HRFirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        // A second token replaces the first rather than adding to it.
        service.onNewToken("token-2");
        assertEquals("token-2", call("fetchDeviceToken", null));
    }

    @Test
    public void appVersionAndDeviceInfo() {
        // Robolectric's secure settings start without this id, so setting it gives getDeviceInfo a
        // known value to return.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        assertEquals("2.2.8", call("getAppVersion", null));
        // The device name is the manufacturer and the model joined by one space.
        assertEquals(map("deviceID", "a1b2c3", "deviceName", Build.MANUFACTURER + " " + Build.MODEL), call("getDeviceInfo", null));
    }

    @Test
    public void previousLoginIsGivenOnce() {
        // The previous login is stored as a PunchStatusStore parsed from JSON by the app's Gson
        // instance.
        AppPrefs.setPreviousLogin(JsonUtil.getGson().fromJson("{\"userName\":\"kim\",\"domain\":\"hr.example.com\",\"password\":\"pw\"}", PunchStatusStore.class));

        assertEquals(map("userName", "kim", "domain", "hr.example.com", "password", "pw"), call("getPreviousLoggedIn", null));
        // The second reply still has all three keys but with null values, which shows the stored
        // login is handed out once and then cleared.
        assertEquals(map("userName", null, "domain", null, "password", null), call("getPreviousLoggedIn", null));
    }

    @Test
    public void notificationsFollowTheLanguage() {
        call("applyLoggedSettings", null);
        // Neither punch is done today, so punch-in is due, and the in-range notice below depends
        // on that.
        call("onPunchStatusChanged", map("date", TODAY, "in", false, "out", false));

        assertEquals(true, call("onLanguageChanged", map("newlang", "ko")));
        call("onYourLocationInRange", map("type", "0", "inRange", true));
        String korean = inLanguage("ko", R.string.common_punch_in);
        // The Korean and English texts must differ, or the next assertion could not tell a
        // language switch apart from a fallback.
        assertNotEquals(activity.getString(R.string.common_punch_in), korean);
        assertEquals(korean, notification(HRAppMessageNotification.NOTIFICATION_ID_IN_RANGE).extras.getString(Notification.EXTRA_TITLE));

        // Leaving the range first lets the next entry post again, since a notice is shown only
        // once per entry.
        call("onYourLocationInRange", map("type", "0", "inRange", false));
        call("onLanguageChanged", map("newlang", "en"));
        call("onYourLocationInRange", map("type", "0", "inRange", true));
        assertEquals("Punch in", notification(HRAppMessageNotification.NOTIFICATION_ID_IN_RANGE).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void setupSavesAndSchedulesTheWeek() {
        call("applyLoggedSettings", null);
        // Yesterday has passed, tomorrow has its reminder on, and the day after has its reminder
        // flag at 0.
        List<Object> week = Arrays.asList(Arrays.asList(LocalDate.now().minusDays(1).toString(), "09:00", "18:00", 1),
                Arrays.asList(TOMORROW, "09:00", "18:00", 1), Arrays.asList(LocalDate.now().plusDays(2).toString(), "09:00", "18:00", 0));

        assertEquals(true, call("onSetupApplicationCompletedWithData", map("workTimeData", week,
                "punchStatusData", map("date", TODAY, "in", true, "out", false), "settingData", allReminders())));
        // Only tomorrow's row gives alarms. Yesterday is past, the day after has reminders off,
        // and today has no row. Tomorrow counts as not punched, so only the punch-in and tardiness
        // reminders apply to it.
        assertEquals(Arrays.asList(TOMORROW + " punch_in", TOMORROW + " tardiness"), alarms(activity));
        assertEquals(TODAY, PunchStatusStore.getInstance().getToday());
        assertTrue(PunchStatusStore.getInstance().hasPunchIn());
        // The settings map sent with the setup becomes the default TimeCardSetting.
        assertTrue(TimeCardSetting.getDefaultTimeCardSetting().getNotifyOverTime().isUseSetting());

        // The reply is false when "in" is missing from the punch status.
        assertEquals(false, call("onSetupApplicationCompletedWithData", map("workTimeData", week,
                "punchStatusData", map("date", TODAY, "out", false), "settingData", allReminders())));
        // Once the engine is detached from the activity, the same valid data is refused.
        activity.getFlutterEngine().detachFromActivity();
        assertEquals(false, call("onSetupApplicationCompletedWithData", map("workTimeData", week,
                "punchStatusData", map("date", TODAY, "in", true, "out", false), "settingData", allReminders())));
    }

    @Test
    public void settingAndPunchChangesRebuildAlarmsFromTheStoredWeek() {
        call("applyLoggedSettings", null);
        Map<String, Object> noTardiness = allReminders();
        noTardiness.put("alert_tardiness", 0);
        // With a row covering the whole of today and no punches, punch-in fell due at 23:50
        // yesterday, tardiness is off, and punch-out waits for a punch in, so nothing is
        // scheduled.
        call("onSetupApplicationCompletedWithData", map("workTimeData", Arrays.asList(Arrays.asList(TODAY, "00:00", "23:59", 1)),
                "punchStatusData", map("date", TODAY, "in", false, "out", false), "settingData", noTardiness));
        assertEquals(Arrays.asList(), alarms(activity));

        Map<String, Object> settings = allReminders();
        settings.put("alert_clock_out_before", 0);
        // The new settings turn tardiness back on. The alarms are rebuilt from the week stored at
        // setup, so today's tardiness is scheduled without the week being sent again.
        assertEquals(true, call("onReceivedSettingChanged", map("settingData", settings)));
        assertEquals(Arrays.asList(TODAY + " tardiness"), alarms(activity));

        assertEquals(true, call("onPunchStatusChanged", map("date", TODAY, "in", true, "out", false)));
        assertTrue(PunchStatusStore.getInstance().hasPunchIn());
        // Punching in removes tardiness and adds punch-out and overtime. Their order isn't fixed,
        // so the test checks the size and uses containsAll.
        List<String> alarms = alarms(activity);
        assertEquals(2, alarms.size());
        assertTrue(alarms.containsAll(Arrays.asList(TODAY + " punch_out", TODAY + " overtime")));

        activity.getFlutterEngine().detachFromActivity();
        // After detaching, both calls reply false.
        assertEquals(false, call("onReceivedSettingChanged", map("settingData", settings)));
        assertEquals(false, call("onPunchStatusChanged", map("date", TODAY, "in", true, "out", true)));
    }

    @Test
    public void resetClearsAlarmsSettingsStatusAndNotifications() {
        call("applyLoggedSettings", null);
        call("onSetupApplicationCompletedWithData", map("workTimeData", Arrays.asList(Arrays.asList(TOMORROW, "09:00", "18:00", 1)),
                "punchStatusData", map("date", TODAY, "in", false, "out", false), "settingData", allReminders()));
        // This posts an in-range notice, so there is a notification for the reset to clear.
        call("onYourLocationInRange", map("type", "1", "inRange", true));
        assertFalse(alarms(activity).isEmpty());
        assertTrue(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);

        assertEquals(true, call("resetLoggedSetting", null));
        assertTrue(alarms(activity).isEmpty());
        // The default setting goes back to punch-in off.
        assertFalse(TimeCardSetting.getDefaultTimeCardSetting().getNotifyPunchIn().isUseSetting());
        assertFalse(PunchStatusStore.getInstance().isEnabled());
        assertNull(PunchStatusStore.getInstance().getToday());
        assertEquals("", AppPrefs.getLoginId());
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void inRangeNoticeOncePerEntryWhilePunchIsDue() {
        call("applyLoggedSettings", null);
        call("onPunchStatusChanged", map("date", TODAY, "in", false, "out", false));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        assertEquals(true, call("onYourLocationInRange", map("type", "1", "inRange", true)));
        assertEquals("You are in range of Wi-Fi. You can punch now.", notification(HRAppMessageNotification.NOTIFICATION_ID_IN_RANGE).extras.getString(Notification.EXTRA_TEXT));
        // The notice is cleared but the device never left the range, so entering again posts
        // nothing.
        nm.cancelAll();
        call("onYourLocationInRange", map("type", "1", "inRange", true));
        assertEquals(0, shadowOf(nm).size());

        // Leaving and entering again with type "2" re-arms the notice, and its text names that
        // kind of range.
        call("onYourLocationInRange", map("type", "2", "inRange", false));
        call("onYourLocationInRange", map("type", "2", "inRange", true));
        assertEquals("You are in range of Beacon. You can punch now.", notification(HRAppMessageNotification.NOTIFICATION_ID_IN_RANGE).extras.getString(Notification.EXTRA_TEXT));

        // Punched in, with no work-time row today the punch-out time is never reached: nothing due.
        nm.cancelAll();
        call("onPunchStatusChanged", map("date", TODAY, "in", true, "out", false));
        // Leaving first rules out the once-per-entry rule, so only "nothing due" explains why
        // nothing is posted.
        call("onYourLocationInRange", map("type", "0", "inRange", false));
        // The call still replies true even though no notice is posted.
        assertEquals(true, call("onYourLocationInRange", map("type", "0", "inRange", true)));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void badgeAddsAndReplaces() {
        call("setNotificationBadgeByNumber", map("badge", 2));
        assertEquals(true, call("setNotificationBadgeByNumber", map("badge", 3)));
        // setNotificationBadgeByNumber adds to the stored count: 2 + 3 = 5.
        assertEquals(5, AppPrefs.getBadgeCount());

        assertEquals(true, call("setNotificationBadge", map("badge", 1)));
        // setNotificationBadge replaces the count instead of adding.
        assertEquals(1, AppPrefs.getBadgeCount());
    }

    @Test
    public void lastNotificationIsTheOpenedPushOnce() {
        call("applyLoggedSettings", null);
        Map<String, String> data = new HashMap<>();
        data.put("sender", "Kim");
        data.put("msg", "Meeting at 3");
        data.put("type", "cNOTICE");
        Robolectric.buildService(HRFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("hrapp@fcm.googleapis.com").setData(data).build());
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();

        // Delivering that content intent as a new intent has the same effect as tapping the
        // notification.
        controller.newIntent(shadowOf(posted.get(0).contentIntent).getSavedIntent());
        assertEquals(new HashMap<>(data), call("getLastNotification", null));
        // The opened push's data is given once and then cleared.
        assertNull(call("getLastNotification", null));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", call("noSuchMethod", null));
    }
}
