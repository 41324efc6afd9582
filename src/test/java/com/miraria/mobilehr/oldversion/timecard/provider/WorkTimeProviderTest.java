/*
 * Reaches the work-time provider only through the content resolver, with URIs whose query
 * parameters choose the operation. A flag parameter set to "true" names the operation, and
 * EXTRA_DATE and EXTRA_EVENT_TYPE narrow it down. A bulk insert with the clear flag replaces the
 * whole table, and queries and updates act only when their flag is present. Rows are written
 * through TimeCardManager's helpers and read back by counting cursor rows or by rebuilding an
 * AlarmItem from the cursor.
 */
package com.miraria.mobilehr.oldversion.timecard.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miraria.mobilehr.oldversion.timecard.TimeCardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The work-time provider, asked through the content resolver as TimeCardManager asks it.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkTimeProviderTest {
    /**
     * The application context is enough here; no activity is built.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Appends the parameters in name and value pairs, so with(uri, "EXTRA_DATE", "2030-01-02")
     * adds ?EXTRA_DATE=2030-01-02.
     */
    private static Uri with(Uri uri, String... parameters) {
        Uri.Builder builder = uri.buildUpon();
        for (int i = 0; i < parameters.length; i += 2) builder.appendQueryParameter(parameters[i], parameters[i + 1]);
        return builder.build();
    }

    private int count(Uri uri) {
        // The try-with-resources block closes each cursor after its rows are counted.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void clearAndInsertReplacesTheTable() {
        Uri times = with(WorkTimeProvider.CONTENT_WORK_TIME_MANAGER_URI(context), "CLEAR_INSERT_ALL_WORK_TIME", "true");
        Uri all = with(WorkTimeProvider.CONTENT_WORK_TIME_MANAGER_URI(context), "QUERY_ALL_WORK_TIME", "true");
        ContentValues row = new WorkTime().setDate("2030-01-02").setStartTime("09:00").setEndTime("18:00").getContentValues();

        // The reply is the number of rows inserted. The next insert of one row clears all three
        // first, leaving a count of 1.
        assertEquals(3, resolver.bulkInsert(times, new ContentValues[]{row, row, row}));
        assertEquals(1, resolver.bulkInsert(times, new ContentValues[]{row}));
        assertEquals(1, count(all));
        // An empty insert still clears the table, so the clear step runs even when there are no
        // rows to add.
        assertEquals(0, resolver.bulkInsert(times, new ContentValues[0]));
        assertEquals(0, count(all));
    }

    @Test
    public void queriesSelectByTheirFlags() {
        // Three rows: a normal day, a day with its reminder off, and a date with no start or end
        // time.
        TimeCardManager.clearAndInsertWorkTime(context, Arrays.asList(new WorkTime().setDate("2030-01-02").setStartTime("09:00").setEndTime("18:00"),
                new WorkTime().setDate("2030-01-03").setStartTime("09:00").setEndTime("18:00").setUseReminder(false),
                new WorkTime().setDate("2030-01-04")));
        Uri times = WorkTimeProvider.CONTENT_WORK_TIME_MANAGER_URI(context);
        // Rows without times are left out, and by date only days with reminders count.
        assertEquals(2, count(with(times, "QUERY_ALL_WORK_TIME", "true")));
        assertEquals(1, count(with(times, "QUERY_WORK_TIME_BY_DATE", "true", "EXTRA_DATE", "2030-01-02")));
        assertEquals(0, count(with(times, "QUERY_WORK_TIME_BY_DATE", "true", "EXTRA_DATE", "2030-01-03")));
        // Without an operation flag the query returns no cursor at all.
        assertNull(resolver.query(times, null, null, null, null));

        // Two alarm items share a date and differ only in event type, so the update and query
        // below must match on both.
        TimeCardManager.clearAndInsertWorkAlarm(context, Arrays.asList(new AlarmItem(999, "2030-01-02", "punch_in", 0, 0),
                new AlarmItem(1000, "2030-01-02", "tardiness", 0, 0)));
        Uri alarms = WorkTimeProvider.CONTENT_WORK_ALARM_MANAGER_URI(context);
        ContentValues shown = new ContentValues();
        shown.put("COL_ALARM_NUMBER_OF_REPEAT", 2);
        shown.put("COL_ALARM_LAST_SHOW", 1234L);
        // The update matches one row by date and event type and stores its repeat count and
        // last-shown time.
        assertEquals(1, resolver.update(with(alarms, "UPDATE_ALARM_ITEM", "true", "EXTRA_DATE", "2030-01-02", "EXTRA_EVENT_TYPE", "tardiness"), shown, null, null));
        // Without the update flag nothing is changed, and the reply is 0.
        assertEquals(0, resolver.update(alarms, shown, null, null));

        assertEquals(2, count(with(alarms, "QUERY_ALL_WORK_ALARM", "true")));
        try (Cursor cursor = resolver.query(with(alarms, "QUERY_WORK_ALARM_BY_DATE_AND_EVENT_TYPE", "true", "EXTRA_DATE", "2030-01-02", "EXTRA_EVENT_TYPE", "tardiness"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            AlarmItem item = new AlarmItem(cursor);
            assertEquals(1000, item.getAlarmID());
            assertEquals(2, item.getNumberOfRepeat());
            assertEquals(1234L, item.getLastShowNotification());
            // Only the tardiness row matches, and it now carries the updated values.
            assertEquals(1, cursor.getCount());
        }
    }
}
