/*
 * Schedules local reminders for four work-time events (punch in, punch out, tardiness, overtime)
 * with AlarmManager, keeps work days and per-alarm state in a content provider, and handles each
 * fired alarm intent. registerWorkTimeManagerToAlarm cancels every alarm listed in the stored
 * alarm rows and works out a trigger time for each work day from today on and each enabled event,
 * using the notification settings and PunchStatusStore. It then saves the work times and the new
 * alarm rows and schedules one broadcast to EventAlarmReceiver per row. showNotificationEvent
 * takes a fired intent, checks punch status again, shows a notification, records the repeat count
 * and last-show time, and may schedule the same alarm again after the repeat interval. Stored rows
 * are keyed by date and event type, and their alarm IDs are the only record of which
 * PendingIntents are live.
 */
package com.miraria.mobilehr.oldversion.timecard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.AlarmManagerCompat;

import com.miraria.mobilehr.oldversion.timecard.model.TimeCardSetting;
import com.miraria.mobilehr.oldversion.timecard.model.TimeCardSettingItem;
import com.miraria.mobilehr.oldversion.timecard.provider.AlarmItem;
import com.miraria.mobilehr.oldversion.timecard.provider.WorkTime;
import com.miraria.mobilehr.oldversion.timecard.provider.WorkTimeProvider;
import com.miraria.mobilehr.push.HRAppMessageNotification;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.PunchStatusStore;

public class TimeCardManager {
    private static final String TAG = "TimeCardManager";

    /**
     * Action set on every alarm intent. PendingIntent matching compares action, component and
     * request code but not extras, so an intent built from the alarm ID alone can cancel an alarm
     * that was created with full extras.
     */
    public final static String ACTION_ALARM = "com.miraria.globalhr.timecard.Event";

    /**
     * Extra keys for the alarm intent; date, start time and end time are attached only when all
     * three are non-empty.
     */
    public static final String BUNDLE_ALARM_ID = "BUNDLE_ALARM_ID";
    public static final String BUNDLE_EVENT_TYPE = "BUNDLE_EVENT_TYPE";
    public static final String BUNDLE_EVENT_DATE = "BUNDLE_EVENT_DATE";
    public static final String BUNDLE_EVENT_START_TIME = "BUNDLE_EVENT_START_TIME";
    public static final String BUNDLE_EVENT_END_TIME = "BUNDLE_EVENT_END_TIME";

    /**
     * First alarm ID in each rebuild. IDs count up by one for each alarm kept and are used as
     * broadcast request codes, so every alarm from one rebuild has its own PendingIntent.
     */
    private static final int START_REQUEST_CODE = 999;

    /**
     * Event type strings are stored in alarm rows, used together with the date to look those rows
     * up, and carried as the event type extra; showNotificationEvent picks its branch by comparing
     * against them.
     */
    public final static String EVENT_PUNCH_IN = "punch_in";
    public final static String EVENT_PUNCH_OUT = "punch_out";
    public final static String EVENT_TARDINESS = "tardiness";
    public final static String EVENT_OVERTIME = "overtime";
    /**
     * Shared day format. Zero-padded yyyy-MM-dd strings sort in date order, which is why dates are
     * compared with compareTo and equals throughout.
     */
    public final static DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * triggerAtMillis is an absolute RTC time in ms. The previous alarm with a matching PendingIntent is
     * cancelled first so that rescheduling replaces it rather than adding a second one.
     */
    private static void addAlarm(AlarmManager mgr, String eventType, long triggerAtMillis, PendingIntent pendingIntent) {

        mgr.cancel(pendingIntent);
            // On API 21 and later, setAlarmClock fires at the exact time even in Doze, and the
            // same PendingIntent is passed as the alarm-clock show intent; older versions get an
            // exact RTC wake-up alarm through the compat helper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mgr.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, pendingIntent), pendingIntent);
            }
            else {
                AlarmManagerCompat.setExactAndAllowWhileIdle(mgr, AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }
    }

    /**
     * Despite its name, returns an absolute trigger time in ms, or -1 when this event gets no
     * alarm for this day. The start or end hour and minute are set on the parsed date's midnight
     * and then offset by the setting's period, taken as ms: punch in fires before the start,
     * tardiness after the start, punch out before the end and overtime after the end.
     */
    private static long buildDelayTimeFromWorkTime(Context context, String event, WorkTime workTime, TimeCardSettingItem timeCardSetting, Date now, String today, AlarmItem alarmItem) {
        Date dateTmp = dateFromString(workTime.getDate());
        if (dateTmp == null) return -1;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTmp);

        boolean isPunchIn = false;
        boolean isPunchOut = false;

        PunchStatusStore punchStatusHelper = PunchStatusStore.getInstance();
        // Punch status counts only when the work day equals the store's day. For any other day
        // both flags are false, so punch out and overtime, which need isPunchIn, are scheduled
        // only for that day, while punch in and tardiness can be scheduled for future days.
        boolean isToday = workTime.getDate().equals(punchStatusHelper.getToday());
        if (punchStatusHelper.hasPunchIn() && isToday) {
            isPunchIn = true;
        }
        if (punchStatusHelper.hasPunchOut() && isToday) {
            isPunchOut = true;
        }

        // Da Punch In va Out trong ngay
        if (isPunchIn && isPunchOut) {
            return -1;
        }

        long calendarTimeInMillis = -1;
        long delayTime = -1;
        if (EVENT_PUNCH_IN.equals(event) && !isPunchIn) {
            calendar.set(Calendar.HOUR_OF_DAY, workTime.getsHours());
            calendar.set(Calendar.MINUTE, workTime.getsMinutes());
            // Example: start 09:00 and a period of 900000 ms give a trigger at 08:45. If now is
            // 08:50, delayTime is negative and the method returns -1 below, so a missed punch-in
            // reminder is dropped instead of firing late.
            delayTime = calendar.getTimeInMillis() - now.getTime() - timeCardSetting.getPeriodTimeExecute();
            calendarTimeInMillis = calendar.getTimeInMillis() - timeCardSetting.getPeriodTimeExecute();
        }
        if (EVENT_PUNCH_OUT.equals(event) && isPunchIn && !isPunchOut) {
            calendar.set(Calendar.HOUR_OF_DAY, workTime.geteHours());
            calendar.set(Calendar.MINUTE, workTime.geteMinutes());
            delayTime = calendar.getTimeInMillis() - now.getTime() - timeCardSetting.getPeriodTimeExecute();
            calendarTimeInMillis = calendar.getTimeInMillis() - timeCardSetting.getPeriodTimeExecute();
        }
        if (EVENT_TARDINESS.equals(event) && !isPunchIn) {
            calendar.set(Calendar.HOUR_OF_DAY, workTime.getsHours());
            calendar.set(Calendar.MINUTE, workTime.getsMinutes());
            // Example: start 09:00 plus a period of 900000 ms gives 09:15.
            delayTime = calendar.getTimeInMillis() - now.getTime() + timeCardSetting.getPeriodTimeExecute();
            calendarTimeInMillis = calendar.getTimeInMillis() + timeCardSetting.getPeriodTimeExecute();
            // When that time has already passed on the current day, tardiness fires late instead
            // of being dropped, but only if the setting repeats or no notification has been shown
            // yet. A non-repeating reminder that was already shown keeps its negative delay and
            // returns -1.
            if (delayTime < 0 && today.equals(workTime.getDate())) {
                if (timeCardSetting.isRepeat() || (!timeCardSetting.isRepeat() && (alarmItem == null || alarmItem.getLastShowNotification() <=0))) {
                    if (alarmItem != null && alarmItem.getLastShowNotification() > 0) {
                        // Example: last shown at 09:20 with a repeat time of 600000 ms. At 09:25
                        // only 5 minutes have passed, which is not more than 10, so the trigger is
                        // 09:30; at 09:35 it fires now. This keeps the repeat spacing across
                        // rebuilds.
                        long sinceLastShow = now.getTime() - alarmItem.getLastShowNotification();
                        if (sinceLastShow > timeCardSetting.getRepeatTime()) {
                            calendarTimeInMillis = now.getTime();
                        }
                        else {
                            calendarTimeInMillis = alarmItem.getLastShowNotification() + timeCardSetting.getRepeatTime();
                        }
                    } else {
                        // now
                        calendarTimeInMillis = now.getTime();
                    }
                    // Zeroed only so the final check passes; calendarTimeInMillis carries the
                    // result.
                    delayTime = 0;
                }
            }
        }

        // Follows the tardiness rules but is measured from the end time, and only after a punch in
        // with no punch out yet.
        if (EVENT_OVERTIME.equals(event) && isPunchIn && !isPunchOut) {
            calendar.set(Calendar.HOUR_OF_DAY, workTime.geteHours());
            calendar.set(Calendar.MINUTE, workTime.geteMinutes());
            delayTime = calendar.getTimeInMillis() - now.getTime() + timeCardSetting.getPeriodTimeExecute();
            calendarTimeInMillis = calendar.getTimeInMillis() + timeCardSetting.getPeriodTimeExecute();
            if (delayTime < 0 && today.equals(workTime.getDate())) {
                if (timeCardSetting.isRepeat() || (!timeCardSetting.isRepeat() && (alarmItem == null || alarmItem.getLastShowNotification() <=0))) {
                    if (alarmItem != null && alarmItem.getLastShowNotification() > 0) {
                        long sinceLastShow = now.getTime() - alarmItem.getLastShowNotification();
                        if (sinceLastShow > timeCardSetting.getRepeatTime()) {
                            calendarTimeInMillis = now.getTime();
                        }
                        else {
                            calendarTimeInMillis = alarmItem.getLastShowNotification() + timeCardSetting.getRepeatTime();
                        }
                    } else {
                        // now
                        calendarTimeInMillis = now.getTime();
                    }
                    delayTime = 0;
                }
            }
        }

        // delayTime also stays at -1 when no branch matched, for example a punch-out event before
        // any punch in.
        if (delayTime < 0) return -1;

        return calendarTimeInMillis;
    }

    /**
     * Returns 1 once the work is done, including when no AlarmManager is available, and 0 after
     * any exception; steps finished before the exception are not undone.
     */
    public static int registerWorkTimeManagerToAlarm(Context context, List<WorkTime> workTimeList) {
        try {
            TimeCardSetting timeCardSetting = TimeCardSetting.getDefaultTimeCardSetting();
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling reads the alarm IDs from the stored alarm rows, so it must run before
            // clearAndInsertWorkAlarm replaces them. Otherwise the old alarms would stay scheduled
            // under IDs nothing refers to any more.
            if (mgr != null) {
                /*
                 * Cancel tất cả các alarm trước khi tạo mới
                 */
                cancelAllWorkTimeAlarm(context, mgr);
                List<AlarmItem> listInsert = new ArrayList<AlarmItem>();

                // When disabled, listInsert stays empty: old alarms are still cancelled, the alarm
                // rows are replaced by an empty set, and the work times are still saved.
                if (PunchStatusStore.getInstance().isEnabled()) {
                    int alarmID = START_REQUEST_CODE;

                    TimeCardSettingItem punchIn = timeCardSetting.getNotifyPunchIn();
                    TimeCardSettingItem punchOut = timeCardSetting.getNotifyPunchOut();
                    TimeCardSettingItem tardiness = timeCardSetting.getNotifyTardiness();
                    TimeCardSettingItem overTime = timeCardSetting.getNotifyOverTime();
                    // DAY CURRENT
                    Date now = Calendar.getInstance().getTime();
                    String today = df.format(now);
                    // Duyet tung ngay trong danh sach
                    for (WorkTime workTime : workTimeList) {
                        if (workTime.isWorkDay()) {
                            // Compares day strings, so past days are skipped and today is kept.
                            if (workTime.getDate().compareTo(today) >= 0) {
                                // WORKDAY
                                if (punchIn.isUseSetting()) {
                                    // PUNCH IN
                                    AlarmItem savedAlarm = getWorkAlarmByDateEventType(context, workTime.getDate(), EVENT_PUNCH_IN);
                                    // The stored row from the previous build is read before the
                                    // table is replaced. Its repeat count and last-show time are
                                    // copied into the new row so a rebuild does not reset the
                                    // repeat limit or the spacing, and the new row takes the next
                                    // alarmID.
                                    int numberRepeat = savedAlarm != null ? savedAlarm.getNumberOfRepeat() : 0;
                                    long lastShowNotification = savedAlarm != null ? savedAlarm.getLastShowNotification() : 0;
                                    AlarmItem alarmItem = new AlarmItem(alarmID, workTime.getDate(), EVENT_PUNCH_IN, lastShowNotification, numberRepeat);
                                    long delay = buildDelayTimeFromWorkTime(context, EVENT_PUNCH_IN, workTime, punchIn, now, today, savedAlarm);
                                    // alarmID advances only when an alarm is kept, so the IDs stay
                                    // consecutive from START_REQUEST_CODE.
                                    if (delay >=0) {
                                        // Holds the absolute trigger time returned above, not a
                                        // delay.
                                        alarmItem.setDelayTime(delay);
                                        alarmItem.setWorkTime(workTime);
                                        listInsert.add(alarmItem);
                                        alarmID++;
                                    }
                                }
                                // Same steps as punch in, using the punch-out setting; this alarm
                                // can be kept only on the store's current day after a punch in.
                                if (punchOut.isUseSetting()) {
                                    // PUNCH OUT
                                    AlarmItem savedAlarm = getWorkAlarmByDateEventType(context, workTime.getDate(), EVENT_PUNCH_OUT);
                                    int numberRepeat = savedAlarm != null ? savedAlarm.getNumberOfRepeat() : 0;
                                    long lastShowNotification = savedAlarm != null ? savedAlarm.getLastShowNotification() : 0;
                                    AlarmItem alarmItem = new AlarmItem(alarmID, workTime.getDate(), EVENT_PUNCH_OUT, lastShowNotification, numberRepeat);
                                    long delay = buildDelayTimeFromWorkTime(context, EVENT_PUNCH_OUT, workTime, punchOut, now, today, savedAlarm);
                                    if (delay >=0) {
                                        alarmItem.setDelayTime(delay);
                                        alarmItem.setWorkTime(workTime);
                                        listInsert.add(alarmItem);
                                        alarmID++;
                                    }
                                }
                                // The saved row matters most here, because its last-show time
                                // decides whether a late tardiness alarm fires now or after the
                                // repeat gap.
                                if (tardiness.isUseSetting()) {
                                    // TARDINESS
                                    AlarmItem savedAlarm = getWorkAlarmByDateEventType(context, workTime.getDate(), EVENT_TARDINESS);
                                    int numberRepeat = savedAlarm != null ? savedAlarm.getNumberOfRepeat() : 0;
                                    long lastShowNotification = savedAlarm != null ? savedAlarm.getLastShowNotification() : 0;
                                    AlarmItem alarmItem = new AlarmItem(alarmID, workTime.getDate(), EVENT_TARDINESS, lastShowNotification, numberRepeat);
                                    long delay = buildDelayTimeFromWorkTime(context, EVENT_TARDINESS, workTime, tardiness, now, today, savedAlarm);
                                    if (delay >=0) {
                                        alarmItem.setDelayTime(delay);
                                        alarmItem.setWorkTime(workTime);
                                        listInsert.add(alarmItem);
                                        alarmID++;
                                    }
                                }

                                // Same steps again with the overtime setting and its post-end-time
                                // offset.
                                if (overTime.isUseSetting()) {
                                    // OVERTIME
                                    AlarmItem savedAlarm = getWorkAlarmByDateEventType(context, workTime.getDate(), EVENT_OVERTIME);
                                    int numberRepeat = savedAlarm != null ? savedAlarm.getNumberOfRepeat() : 0;
                                    long lastShowNotification = savedAlarm != null ? savedAlarm.getLastShowNotification() : 0;
                                    AlarmItem alarmItem = new AlarmItem(alarmID, workTime.getDate(), EVENT_OVERTIME, lastShowNotification, numberRepeat);
                                    long delay = buildDelayTimeFromWorkTime(context, EVENT_OVERTIME, workTime, overTime, now, today, savedAlarm);
                                    if (delay >=0) {
                                        alarmItem.setDelayTime(delay);
                                        alarmItem.setWorkTime(workTime);
                                        listInsert.add(alarmItem);
                                        alarmID++;
                                    }
                                }

                            }
                        }
                    }
                }

                /*
                 * Save work time and event vào trong db
                 */
                clearAndInsertWorkTime(context, workTimeList);
                // Both tables are written before any alarm is scheduled, so the alarm row exists
                // when showNotificationEvent looks it up for a fired alarm.
                clearAndInsertWorkAlarm(context, listInsert);

                /*
                 * Schedule each alarm
                 */
                for(AlarmItem alarmItem:listInsert) {
                    // Built with FLAG_CANCEL_CURRENT and the work day's date, start and end
                    // extras, which the notification later shows.
                    PendingIntent pendingIntent = getPendingIntent(context, alarmItem.getAlarmID(), alarmItem.getEventType(), alarmItem.getWorkTime());
                    addAlarm(mgr, alarmItem.getEventType(), alarmItem.getDelayTime(), pendingIntent);
                }
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Rebuilds every alarm from the persisted work times; register then writes the same list back.
     */
    public static int restartWorkTimeManagerToAlarm(Context context) {
        List<WorkTime> workTimeList = getAllWorkTime(context);
        return registerWorkTimeManagerToAlarm(context, workTimeList);
    }

    /**
     * Handles one fired alarm. It stops for past dates or once both punches are recorded.
     * Otherwise it decides whether this event should repeat or be cancelled and whether it should
     * notify at all, then updates the stored row, shows the notification and may schedule the next
     * repeat under the same ID.
     */
    public static void showNotificationEvent(Context context, Intent intent) {
        int alarmID = intent.getIntExtra(BUNDLE_ALARM_ID, -1);
        String eventType = intent.getStringExtra(BUNDLE_EVENT_TYPE);
        String alarmDate = intent.getStringExtra(BUNDLE_EVENT_DATE);
        String alarmStartTime = intent.getStringExtra(BUNDLE_EVENT_START_TIME);
        String alarmEndTime = intent.getStringExtra(BUNDLE_EVENT_END_TIME);
        // Date now
        Date now = Calendar.getInstance().getTime();

        // DAY CURRENT
        String today = df.format(now);

        int notificationId = 0;
        long repeatTime = -1;
        // A past date also cancels the alarm, so repeats from an earlier day stop here.
        if (alarmDate.compareTo(today) < 0) {
            cancelWorkTimeAlarm(context, alarmID);
            return;
        }

        TimeCardSetting timeCardSetting = TimeCardSetting.getDefaultTimeCardSetting();
        /*
         * Check punch status for the alarm date
         */
        boolean isPunchIn = false;
        boolean isPunchOut = false;

        PunchStatusStore punchStatusHelper = PunchStatusStore.getInstance();
        // Same rule as when scheduling: punch status applies only when the alarm date is the
        // store's day.
        if (punchStatusHelper.hasPunchIn() && alarmDate.equals(punchStatusHelper.getToday())) {
            isPunchIn = true;
        }
        if (punchStatusHelper.hasPunchOut() && alarmDate.equals(punchStatusHelper.getToday())) {
            isPunchOut = true;
        }

        // Di lam trong ngay
        if (isPunchIn && isPunchOut) {
            cancelWorkTimeAlarm(context, alarmID);
            return;
        }

        if (EVENT_PUNCH_IN.equals(eventType)) {
            notificationId = HRAppMessageNotification.NOTIFICATION_ID_PUNCH_IN;
            // repeatTime is set only while repeat is on, the setting is enabled and the event is
            // still pending; otherwise the alarm with this ID is cancelled so nothing follows. The
            // check below then skips the notification if the user has already punched in or the
            // setting is off.
            if (timeCardSetting.getNotifyPunchIn().isRepeat() && !isPunchIn && timeCardSetting.getNotifyPunchIn().isUseSetting()) {
                repeatTime = timeCardSetting.getNotifyPunchIn().getRepeatTime();
            }
            else {
                // Cancel ALARM
                cancelWorkTimeAlarm(context, alarmID);
            }
            if (isPunchIn || !timeCardSetting.getNotifyPunchIn().isUseSetting()) {
                return;
            }
        }

        if (EVENT_PUNCH_OUT.equals(eventType)) {
            notificationId = HRAppMessageNotification.NOTIFICATION_ID_PUNCH_OUT;
            // The repeat decision looks only at punch out, while the check below also needs a
            // punch in before any notification is shown.
            if (timeCardSetting.getNotifyPunchOut().isRepeat() && !isPunchOut && timeCardSetting.getNotifyPunchOut().isUseSetting()) {
                repeatTime = timeCardSetting.getNotifyPunchOut().getRepeatTime();
            }
            else {
                // Cancel ALARM
                cancelWorkTimeAlarm(context, alarmID);
            }

            if (!isPunchIn || isPunchOut || !timeCardSetting.getNotifyPunchOut().isUseSetting()) {
               return;
            }
        }

        if (EVENT_TARDINESS.equals(eventType)) {
            notificationId = HRAppMessageNotification.NOTIFICATION_ID_TARDINESS;
            // Mirrors punch in: tardiness matters only until a punch in is recorded.
            if (timeCardSetting.getNotifyTardiness().isRepeat() && !isPunchIn && timeCardSetting.getNotifyTardiness().isUseSetting()) {
                repeatTime = timeCardSetting.getNotifyTardiness().getRepeatTime();
            }
            else {
                // Cancel ALARM
                cancelWorkTimeAlarm(context, alarmID);
            }
            if (isPunchIn || !timeCardSetting.getNotifyTardiness().isUseSetting()) {
                return;
            }
        }

        if (EVENT_OVERTIME.equals(eventType)) {
            notificationId = HRAppMessageNotification.NOTIFICATION_ID_OVERTIME;
            // Mirrors punch out for the time after the end of the work day.
            if (timeCardSetting.getNotifyOverTime().isRepeat() && !isPunchOut
                    && timeCardSetting.getNotifyOverTime().isUseSetting()) {
                repeatTime = timeCardSetting.getNotifyOverTime().getRepeatTime();
            }
            else {
                // Cancel ALARM
                cancelWorkTimeAlarm(context, alarmID);
            }
            if (!isPunchIn || isPunchOut || !timeCardSetting.getNotifyOverTime().isUseSetting()) {
                return;
            }
        }

        // Get Work Alarm
        AlarmItem alarmItem = getWorkAlarmByDateEventType(context, alarmDate, eventType);
        // Without a stored row, nothing is shown and no repeat is scheduled.
        if (alarmItem == null) return;

        // Count and last-show time are saved before the notification, so the item passed to it
        // carries the new values and a later rebuild sees them.
        alarmItem.setNumberOfRepeat(alarmItem.getNumberOfRepeat()+1);
        alarmItem.setLastShowNotification(now.getTime());

        updateWorkAlarm(context, alarmItem);
        HRAppMessageNotification.showLocalAlarmMessage(context, notificationId, alarmItem, alarmStartTime, alarmEndTime);
        // Example: with a limit of 3, the first and second shows reschedule at now plus
        // repeatTime, and the third, which brings the count to 3, does not.
        if (repeatTime > 0 && (alarmItem.getNumberOfRepeat() < TimeCardSetting.MAXIMUM_REPEAT)) {
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (mgr != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                long calendarTimeInMillis = calendar.getTimeInMillis() + repeatTime;
                // Same alarmID and extras as the fired alarm; FLAG_CANCEL_CURRENT and the cancel
                // in addAlarm leave at most one pending alarm per ID.
                PendingIntent pendingIntent = getPendingIntent(context, alarmID, eventType, alarmDate, alarmStartTime, alarmEndTime, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                addAlarm(mgr, eventType, calendarTimeInMillis, pendingIntent);
            }
        }
    }

    /**
     * Finds the row through date and event type query parameters and writes only the repeat count
     * and last-show columns.
     */
    private static void updateWorkAlarm(Context context, AlarmItem alarmItem) {
        Uri uri = WorkTimeProvider.CONTENT_WORK_ALARM_MANAGER_URI(context).buildUpon()
                .appendQueryParameter(
                        "UPDATE_ALARM_ITEM", "true")
                .appendQueryParameter(
                        "EXTRA_DATE", alarmItem.getDate())
                .appendQueryParameter(
                        "EXTRA_EVENT_TYPE", alarmItem.getEventType())
                .build();
        ContentValues contentValues = new ContentValues();
        contentValues.put("COL_ALARM_NUMBER_OF_REPEAT", alarmItem.getNumberOfRepeat());
        contentValues.put("COL_ALARM_LAST_SHOW", alarmItem.getLastShowNotification());
        context.getContentResolver().update(uri, contentValues, null, null);
    }

    /**
     * Reaches only alarms that still have a stored row, rebuilding each PendingIntent from its ID.
     */
    private static void cancelAllWorkTimeAlarm(Context context, AlarmManager mgr) {
        if (mgr != null) {
            List<AlarmItem> alarmItemList = getAllAlarmAlive(context);
            for (AlarmItem alarmItem:alarmItemList) {
                mgr.cancel(getPendingIntentEmpty(context, alarmItem.getAlarmID()));
            }
        }
    }
    /**
     * Same cancel, using a manager the caller already holds.
     */
    public static void cancelWorkTimeAlarm(Context context, AlarmManager mgr, int alarmID) {
        if (mgr != null) {
            mgr.cancel(getPendingIntentEmpty(context, alarmID));
        }
    }

    private static void cancelWorkTimeAlarm(Context context, int alarmID) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            mgr.cancel(getPendingIntentEmpty(context, alarmID));
        }
    }



    private static PendingIntent getPendingIntent(Context context, int alarmID, String eventType, WorkTime workTime) {
        if (workTime != null) {
            // Alarms scheduled through this path always carry the date, start and end extras that
            // showNotificationEvent reads.
            return getPendingIntent(context, alarmID, eventType, workTime.getDate(), workTime.getStartTime(), workTime.getEndTime(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // FLAG_IMMUTABLE, as the alarms are made with, gives an intent that matches an existing
        // alarm by request code. Empty strings mean no date or time extras are attached.
        return getPendingIntent(context, alarmID, eventType, "", "", "", PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The request code is alarmID, which is what separates one alarm from another. Date and time
     * extras are added only when all three are non-empty, and the caller chooses the flags.
     */
    private static PendingIntent getPendingIntent(Context context, int alarmID, String eventType, String date, String startTime, String endTime, int flags) {
        Intent alarmIntent = new Intent(context, EventAlarmReceiver.class);
        alarmIntent.setAction(TimeCardManager.ACTION_ALARM);
        alarmIntent.putExtra(TimeCardManager.BUNDLE_ALARM_ID, alarmID);
        alarmIntent.putExtra(TimeCardManager.BUNDLE_EVENT_TYPE, eventType);
        if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            alarmIntent.putExtra(TimeCardManager.BUNDLE_EVENT_DATE, date);
            alarmIntent.putExtra(TimeCardManager.BUNDLE_EVENT_START_TIME, startTime);
            alarmIntent.putExtra(TimeCardManager.BUNDLE_EVENT_END_TIME, endTime);
        }
        return PendingIntent.getBroadcast(context, alarmID, alarmIntent, flags);
    }

    /**
     * Has an empty event type and no date extras; it still matches a live alarm because only the
     * action, component and request code are compared.
     */
    private static PendingIntent getPendingIntentEmpty(Context context, int alarmID) {
        return getPendingIntent(context, alarmID, "", null);
    }


    /**
     * Parses with the shared day format and returns null on a parse failure;
     * buildDelayTimeFromWorkTime treats null as no alarm.
     */
    private static Date dateFromString(String dateStr) {
        try {
            return df.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the whole list in one bulkInsert call with the CLEAR_INSERT_ALL_WORK_ALARM query flag;
     * an empty list still sends a zero-length array.
     */
    public static void clearAndInsertWorkAlarm(Context appContext, List<AlarmItem> alarmItemList) {
        int size = alarmItemList.size();
        ContentValues[] contentValues = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            contentValues[i] = alarmItemList.get(i).getContentValues();
        }
        Uri uri = WorkTimeProvider.CONTENT_WORK_ALARM_MANAGER_URI(appContext).buildUpon()
                .appendQueryParameter(
                        "CLEAR_INSERT_ALL_WORK_ALARM", "true")
                .build();
        appContext.getContentResolver().bulkInsert(uri, contentValues);
    }

    /**
     * Same pattern for work times, with the CLEAR_INSERT_ALL_WORK_TIME flag.
     */
    public static void clearAndInsertWorkTime(Context appContext, List<WorkTime> workTimeList) {
        int size = workTimeList.size();
        ContentValues[] contentValues = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            contentValues[i] = workTimeList.get(i).getContentValues();
        }
        Uri uri = WorkTimeProvider.CONTENT_WORK_TIME_MANAGER_URI(appContext).buildUpon()
                .appendQueryParameter(
                        "CLEAR_INSERT_ALL_WORK_TIME", "true")
                .build();
        appContext.getContentResolver().bulkInsert(uri, contentValues);
    }

    /**
     * Returns an empty list when the cursor is null or has no rows; the cursor is closed in
     * finally even if building a WorkTime throws.
     */
    private static List<WorkTime> getAllWorkTime(Context context) {
        List<WorkTime> workTimes = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri uri = WorkTimeProvider.CONTENT_WORK_TIME_MANAGER_URI(context).buildUpon()
                    .appendQueryParameter(
                            "QUERY_ALL_WORK_TIME", "true")
                    .build();
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    workTimes.add(new WorkTime(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return workTimes;
    }

    /**
     * Looks up the row whose date equals today formatted with the shared day format.
     */
    private static WorkTime getWorkTimeToday(Context context) {
        // Date now
        Date now = Calendar.getInstance().getTime();
        String day = df.format(now);
        return getWorkTimeByDate(context, day);
    }

    /**
     * Example with an end time of 18:00: at 17:59 the hour matches and 0 is greater than 59, so
     * false; at 18:00 it returns true because equal minutes count; at 19:05 the hour alone gives
     * true. Returns false when today has no stored work time.
     */
    public static boolean isReachPunchOutTimeToday(Context context) {
        WorkTime workTime = getWorkTimeToday(context);
        if (workTime == null) return false;

        Calendar calendar = Calendar.getInstance();
        int gio = calendar.get(Calendar.HOUR_OF_DAY);
        int phut = calendar.get(Calendar.MINUTE);

        if (workTime.geteHours() > gio) { // Gio do nho hon gio check de lam
            return false;
        }
        else if (workTime.geteHours() < gio) { // THUA GIO DO NHAN MA CHUA DI CHECK OUT
            return true;
        }
        else { // CUNG GIO PHUT
            return workTime.geteMinutes() <= phut;
        }
    }

    /**
     * Reads every stored alarm row; cancelAllWorkTimeAlarm uses the list only for its IDs.
     */
    private static List<AlarmItem> getAllAlarmAlive(Context context) {
        List<AlarmItem> listItem = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri uri = WorkTimeProvider.CONTENT_WORK_ALARM_MANAGER_URI(context).buildUpon()
                    .appendQueryParameter(
                            "QUERY_ALL_WORK_ALARM", "true")
                    .build();
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    listItem.add(new AlarmItem(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listItem;
    }

    /**
     * Returns only the first matching row, or null when none exists.
     */
    private static WorkTime getWorkTimeByDate(Context context, String date) {
        Cursor cursor = null;
        try {
            Uri uri = WorkTimeProvider.CONTENT_WORK_TIME_MANAGER_URI(context).buildUpon()
                    .appendQueryParameter(
                            "QUERY_WORK_TIME_BY_DATE", "true")
                    .appendQueryParameter(
                            "EXTRA_DATE", date)
                    .build();
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new WorkTime(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the first row for this date and event type, or null. Used both when building alarms,
     * to carry over repeat state, and when one fires.
     */
    private static AlarmItem getWorkAlarmByDateEventType(Context context, String date, String eventType) {
        Cursor cursor = null;
        try {
            Uri uri = WorkTimeProvider.CONTENT_WORK_ALARM_MANAGER_URI(context).buildUpon()
                    .appendQueryParameter("QUERY_WORK_ALARM_BY_DATE_AND_EVENT_TYPE", "true")
                    .appendQueryParameter("EXTRA_DATE", date)
                    .appendQueryParameter("EXTRA_EVENT_TYPE", eventType)
                    .build();
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new AlarmItem(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
