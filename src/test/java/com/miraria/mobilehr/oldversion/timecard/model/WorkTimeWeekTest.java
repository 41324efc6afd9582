package com.miraria.mobilehr.oldversion.timecard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.miraria.mobilehr.oldversion.timecard.provider.WorkTime;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/**
 * Work weeks as Dart sends them (rows of date, start, end, use reminder) and as a push carries
 * them (JSON rows of date, start, end, work day, punched in, punched out).
 */
public class WorkTimeWeekTest {
    private static final String TODAY = LocalDate.now().toString(), TOMORROW = LocalDate.now().plusDays(1).toString();

    private static WorkTimeWeek week(String json) {
        return new Gson().fromJson(json, WorkTimeWeek.class);
    }

    @Test
    public void rowsFromDartData() {
        // Each row is date, start, end and an optional reminder flag, 1 or 0.
        List<WorkTime> rows = WorkTimeWeek.getWorkTimeListFromData(Arrays.asList(Arrays.asList(TODAY, "09:00", "18:30", 1),
                Arrays.asList(TOMORROW, "10:15", "19:00", 0), Arrays.asList(TOMORROW, "08:00", "17:00")));

        assertEquals(TODAY, rows.get(0).getDate());
        // "09:00" gives start hour 9; "18:30" gives end hour 18 and end minute 30.
        assertEquals(9, rows.get(0).getsHours());
        assertEquals(18, rows.get(0).geteHours());
        assertEquals(30, rows.get(0).geteMinutes());
        assertTrue(rows.get(0).isWorkDay());
        assertEquals(15, rows.get(1).getsMinutes());
        assertFalse(rows.get(1).isWorkDay());
        // No reminder flag: the reminder stays on.
        assertTrue(rows.get(2).isWorkDay());
        // Null data gives an empty list, not an exception.
        assertTrue(WorkTimeWeek.getWorkTimeListFromData(null).isEmpty());
    }

    @Test
    public void todaysStatusFromAPushedWeek() {
        // Pushed rows are all strings: date, start, end, work day, punched in, punched out.
        WorkTimeWeek week = week("[[\"" + TODAY + "\",\"09:00\",\"18:00\",\"1\",\"1\",\"0\"],[\"" + TOMORROW + "\",\"09:00\",\"18:00\",\"0\",\"0\",\"0\"]]");

        WorkTime today = week.checkPunchStatusCurrentDay();
        assertEquals(TODAY, today.getDate());
        assertEquals("18:00", today.getEndTime());
        assertTrue(today.isPunchIn());
        assertFalse(today.isPunchOut());
        // Neither punch today, or no row for today: no status.
        assertNull(week("[[\"" + TODAY + "\",\"09:00\",\"18:00\",\"1\",\"0\",\"0\"]]").checkPunchStatusCurrentDay());
        assertNull(week("[[\"" + TOMORROW + "\",\"09:00\",\"18:00\",\"1\",\"1\",\"1\"]]").checkPunchStatusCurrentDay());

        List<WorkTime> rows = week.getWorkTimeList();
        assertEquals(2, rows.size());
        // The list does not carry punch flags: today's row was punched in, but here it is not.
        assertFalse(rows.get(0).isPunchIn());
        assertFalse(rows.get(1).isWorkDay());
    }
}
