/*
 * Builds TimeCardSetting on the plain JVM from maps shaped like the settings Dart sends, with no
 * Android runner. Flags may be strings or integers: any non-zero value turns an item on, and 0
 * turns it off. An item that is on takes its minute value in milliseconds, for example 10 becomes
 * 600000. A flag that is on without its minutes, or a flag that is not a number, makes the
 * constructor throw.
 */
package com.miraria.mobilehr.oldversion.timecard.model;

import static com.miraria.mobilehr.HrAppNotificationPluginTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * TimeCardSetting read from the settings map Dart sends.
 */
public class TimeCardSettingTest {

    @Test
    public void flagsTurnItemsOnWithTheirMinutes() {
        // Integer and string values are mixed to show that both forms are parsed, and a tardiness
        // flag of 2 counts as on.
        TimeCardSetting setting = new TimeCardSetting(map("alert_clock_in", "1", "alert_clock_in_before", "10",
                "alert_clock_out", 0, "alert_clock_out_before", 10, "alert_tardiness", 2, "alert_tardiness_after", 5));

        assertTrue(setting.getNotifyPunchIn().isUseSetting());
        assertEquals(10 * 60 * 1000, setting.getNotifyPunchIn().getPeriodTimeExecute());
        assertFalse(setting.getNotifyPunchIn().isRepeat());
        assertFalse(setting.getNotifyPunchOut().isUseSetting());
        // An item that is off ignores its minutes, so its period is 0 even though 10 was sent.
        assertEquals(0, setting.getNotifyPunchOut().getPeriodTimeExecute());
        // Tardiness and overtime repeat every 15 minutes.
        assertEquals(5 * 60 * 1000, setting.getNotifyTardiness().getPeriodTimeExecute());
        assertTrue(setting.getNotifyTardiness().isRepeat());
        assertEquals(15 * 60 * 1000, setting.getNotifyTardiness().getRepeatTime());
        // Keys left out keep the defaults: item off, advanced notices on.
        assertFalse(setting.getNotifyOverTime().isUseSetting());
        // An item missing from the map keeps -1 as its repeat time.
        assertEquals(-1, setting.getNotifyOverTime().getRepeatTime());
        assertTrue(setting.getAdvanceSettingItem().isUseAutoNotifyCanPunchIn());
        assertTrue(setting.getAdvanceSettingItem().isUseAutoNotifyCanPunchOut());
    }

    @Test(expected = NullPointerException.class)
    public void anItemTurnedOnNeedsItsMinutes() {
        // The over-time flag is on but its minutes are missing.
        new TimeCardSetting(map("alert_over_time", 1));
    }

    @Test(expected = NumberFormatException.class)
    public void aFlagMustBeANumber() {
        new TimeCardSetting(map("alert_clock_in", "yes"));
    }
}
