/*
 * Tests when time-card reminders are scheduled and what a fired reminder does. Each test logs in,
 * sends a week and punch status through the channel, then reads the shadow AlarmManager's alarms
 * through the event type and date extras on their saved intents. A firing goes through the shadow,
 * and the main looper is then idled so the receiver runs before assertions. Expected trigger times
 * come from at(), in the same system zone and epoch milliseconds the alarms use. One test changes
 * a stored alarm through the work-time provider to control its last-shown time.
 */
package com.miraria.mobilehr.oldversion.timecard;

import static com.miraria.mobilehr.HrAppNotificationPluginTest.TODAY;
import static com.miraria.mobilehr.HrAppNotificationPluginTest.TOMORROW;
import static com.miraria.mobilehr.HrAppNotificationPluginTest.allReminders;
import static com.miraria.mobilehr.HrAppNotificationPluginTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miraria.mobilehr.HrAppNotificationPluginTest;
import com.miraria.mobilehr.MainActivity;
import com.miraria.mobilehr.oldversion.timecard.provider.WorkTime;
import com.miraria.mobilehr.oldversion.timecard.provider.WorkTimeProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import app.core.PunchStatusStore;

/**
 * Time-card reminders: when TimeCardManager schedules them and what a fired alarm does.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeCardManagerTest {
    /**
     * One minute in milliseconds, the unit of trigger times and System.currentTimeMillis().
     */
    private static final long MINUTE = 60 * 1000;

    private MainActivity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Logging in comes first, because with a cleared status store nothing is scheduled.
        HrAppNotificationPluginTest.call(activity, "applyLoggedSettings", null);
    }

    /**
     * Sets up the week through the channel, today's status as given.
     */
    private void setUpWeek(boolean in, boolean out, List<?>... rows) {
        HrAppNotificationPluginTest.call(activity, "onSetupApplicationCompletedWithData", map("workTimeData", Arrays.asList(rows),
                "punchStatusData", map("date", TODAY, "in", in, "out", out), "settingData", allReminders()));
    }

    /**
     * Returns the first scheduled alarm whose intent has this event type, or null. The tests use
     * null to show an alarm was cancelled or not rescheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String event) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (event.equals(intent(alarm).getStringExtra(TimeCardManager.BUNDLE_EVENT_TYPE))) return alarm;
        }
        return null;
    }

    private static Intent intent(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // Idling the main looper lets the broadcast from the fired PendingIntent reach its
        // receiver before the test looks at notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long at(String date, int hour, int minute) {
        // For example, at(TOMORROW, 8, 50) is tomorrow at 08:50 local time in epoch milliseconds.
        return LocalDate.parse(date).atTime(LocalTime.of(hour, minute)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void firedAlarmShowsItsNotice() {
        setUpWeek(false, false, Arrays.asList(TOMORROW, "09:00", "18:00", 1));

        // The punch-in alarm is due at 08:50 tomorrow, but firing it directly shows the notice
        // now.
        fire(alarms.peekNextScheduledAlarm());
        Notification notice = notifications.getNotification(1);
        // The title counts how many times this reminder has been shown, here once. The text is the
        // date followed by the start time.
        assertEquals("Punch in is coming (1 messages)", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(TOMORROW + ": 09:00", notice.extras.getString(Notification.EXTRA_TEXT));
        // Punch-in does not repeat, so after it fires it is no longer scheduled.
        assertNull(alarm("punch_in"));
    }

    @Test
    public void fireTimesFollowSettingsDaysAndPunches() {
        setUpWeek(true, true, Arrays.asList(TODAY, "00:00", "23:59", 1), Arrays.asList(TOMORROW, "09:00", "18:00", 1),
                Arrays.asList(LocalDate.now().plusDays(2).toString(), "09:00", "18:00", 0));

        // Today is done; tomorrow counts as not punched: punch in 10 minutes before, tardiness 5 after.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // 09:00 minus the 10 minutes set for punch-in gives 08:50.
        assertEquals(at(TOMORROW, 8, 50), alarm("punch_in").getTriggerAtMs());
        // 09:00 plus the 5 minutes set for tardiness gives 09:05.
        assertEquals(at(TOMORROW, 9, 5), alarm("tardiness").getTriggerAtMs());
        assertEquals("09:00", intent(alarm("tardiness")).getStringExtra(TimeCardManager.BUNDLE_EVENT_START_TIME));

        // Punched in, not out: today's punch-in is past and not repeated, overtime is ahead.
        HrAppNotificationPluginTest.call(activity, "onPunchStatusChanged", map("date", TODAY, "in", true, "out", false));
        assertEquals(TODAY, intent(alarm("overtime")).getStringExtra(TimeCardManager.BUNDLE_EVENT_DATE));
        // Overtime belongs to today's row but fires at 23:59 plus 30 minutes, which is 00:29
        // tomorrow. So its date extra stays TODAY while its trigger falls on the next day.
        assertEquals(at(TOMORROW, 0, 29), alarm("overtime").getTriggerAtMs());

        // No login: nothing is scheduled.
        PunchStatusStore.getInstance().clear();
        TimeCardManager.restartWorkTimeManagerToAlarm(activity);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void lateTardinessCatchesUpAndRepeatsEvery15MinutesFiveTimes() {
        long start = System.currentTimeMillis();
        // Today's row starts at 00:00, so tardiness at 00:05 is already past and is set to fire at
        // once instead of being skipped.
        setUpWeek(false, false, Arrays.asList(TODAY, "00:00", "23:59", 1));
        // The punch-in time is past and does not repeat: only tardiness, at once.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarm("tardiness").getTriggerAtMs() >= start);
        assertTrue(alarm("tardiness").getTriggerAtMs() <= System.currentTimeMillis());

        for (int shown = 1; shown <= 5; shown++) {
            long firedAt = System.currentTimeMillis();
            fire(alarm("tardiness"));
            assertEquals("You are late (" + shown + " messages)", notifications.getNotification(3).extras.getString(Notification.EXTRA_TITLE));
            if (shown < 5) {
                long next = alarm("tardiness").getTriggerAtMs();
                // Each repeat is set 15 minutes after its firing. The bounds allow for the time
                // that passes between reading the clock and scheduling.
                assertTrue(next >= firedAt + 15 * MINUTE && next <= System.currentTimeMillis() + 15 * MINUTE);
            }
        }
        // After the fifth showing, tardiness is not rescheduled.
        assertNull(alarm("tardiness"));

        // Re-registering keeps the count and the pace: the next showing is 15 minutes after the last.
        TimeCardManager.restartWorkTimeManagerToAlarm(activity);
        long next = alarm("tardiness").getTriggerAtMs();
        // 14 minutes rather than 15 leaves room for the time spent since the last showing.
        assertTrue(next > System.currentTimeMillis() + 14 * MINUTE);
        // Last shown over 15 minutes ago: at once.
        ContentValues lastShown = new ContentValues();
        lastShown.put("COL_ALARM_LAST_SHOW", System.currentTimeMillis() - 20 * MINUTE);
        // This updates the stored tardiness item for today through the same provider URI flags
        // that TimeCardManager uses.
        activity.getContentResolver().update(WorkTimeProvider.CONTENT_WORK_ALARM_MANAGER_URI(activity).buildUpon()
                .appendQueryParameter("UPDATE_ALARM_ITEM", "true").appendQueryParameter("EXTRA_DATE", TODAY)
                .appendQueryParameter("EXTRA_EVENT_TYPE", "tardiness").build(), lastShown, null, null);
        TimeCardManager.restartWorkTimeManagerToAlarm(activity);
        assertTrue(alarm("tardiness").getTriggerAtMs() <= System.currentTimeMillis());
    }

    @Test
    public void firedAlarmIsCancelledWhenItNoLongerApplies() {
        setUpWeek(false, false, Arrays.asList(TOMORROW, "09:00", "18:00", 1));
        // A copy of the punch-in intent with its date moved to yesterday refers to a day that has
        // passed.
        Intent pastDay = new Intent(intent(alarm("punch_in"))).putExtra(TimeCardManager.BUNDLE_EVENT_DATE, LocalDate.now().minusDays(1).toString());
        // Calling the receiver directly runs it at once, with no alarm firing and no looper idle
        // needed.
        new EventAlarmReceiver().onReceive(activity, pastDay);
        assertNull(alarm("punch_in"));

        // Punched in on the alarm's day: tardiness is over; then both punches: the day is done.
        setUpWeek(false, false, Arrays.asList(TOMORROW, "09:00", "18:00", 1));
        PunchStatusStore status = PunchStatusStore.getInstance();
        // The status is dated TOMORROW so that it matches the alarm's day, not today.
        status.setPunchDate(TOMORROW);
        status.setPunchedIn(true);
        status.save();
        new EventAlarmReceiver().onReceive(activity, intent(alarm("tardiness")));
        assertNull(alarm("tardiness"));
        status.setPunchedOut(true);
        status.save();
        new EventAlarmReceiver().onReceive(activity, intent(alarm("punch_in")));
        assertNull(alarm("punch_in"));
        // None of these firings posted a notice.
        assertEquals(0, notifications.size());
    }

    @Test
    public void punchOutTimeIsReachedAtTheEndOfTodaysWork() {
        TimeCardManager.clearAndInsertWorkTime(activity, Arrays.asList(new WorkTime().setDate(TODAY).setStartTime("00:00").setEndTime("00:00")));
        // An end time of 00:00 today has already passed, so punch-out time counts as reached.
        assertTrue(TimeCardManager.isReachPunchOutTimeToday(activity));
        // A day without reminders is no work-time row for today.
        TimeCardManager.clearAndInsertWorkTime(activity, Arrays.asList(new WorkTime().setDate(TODAY).setStartTime("00:00").setEndTime("00:00").setUseReminder(false)));
        assertEquals(false, TimeCardManager.isReachPunchOutTimeToday(activity));
    }
}
