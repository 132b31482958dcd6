/*
 * Checks the labels that DarkThemeMode and ReminderHour produce, their lookups by code and by
 * hour, and when a DarkThemeMode counts as active. Timed modes are tested by changing the default
 * time zone so that the current local hour is a chosen one. restoreZone puts back the zone saved
 * when the test instance was built, so no later test runs in a shifted zone.
 */
package bravevex.lonicera.model;

import android.content.Context;
import android.content.res.Configuration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * DarkThemeMode and ReminderHour labels and the dark theme's night window.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Picks a time zone in which the current local hour is the given one.
     */
    private static void setLocalHour(int hour) {
        // The offset is the hour difference reduced to 0..23, then folded to -11..12. For hour 23
        // when the UTC hour is 2: (23 - 2) % 24 = 21, which is above 12, so it becomes -3 and the
        // zone is GMT-03:00. For hour 6 at UTC 20: -14 becomes 10, giving GMT+10:00.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        if (offset > 12) {
            offset -= 24;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void labels() {
        assertEquals("22:00 ~ 06:00", DarkThemeMode.H22_06.getLabel(context));
        assertEquals("Follow system", DarkThemeMode.FOLLOW_SYSTEM.getLabel(context));
        assertEquals("Off", DarkThemeMode.NONE.getLabel(context));
        assertEquals("21:00", ReminderHour.H21.getLabel(context));
        assertEquals("No reminder", ReminderHour.NONE.getLabel(context));
        // fromCode takes the start and end hours written together, as in 2008 for H20_08.
        assertEquals(DarkThemeMode.H20_08, DarkThemeMode.fromCode(2008));
        assertEquals(ReminderHour.H19, ReminderHour.fromHour(19));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownReminderHourThrows() {
        // Only hours that have a constant are accepted; 18 is not one of them and throws.
        ReminderHour.fromHour(18);
    }

    @Test
    public void activeInsideTheNightWindowOnly() {
        Configuration config = new Configuration();
        // The window includes its end hour, so at 06:00 H22_06 is still active. At 07:00 it isn't,
        // while the wider H20_08 is. At 21:00 only windows that start at 20 are active.
        setLocalHour(23);
        assertTrue(DarkThemeMode.H22_06.isActiveNow(config));
        setLocalHour(6);
        assertTrue(DarkThemeMode.H22_06.isActiveNow(config));
        assertFalse(DarkThemeMode.NONE.isActiveNow(config));
        setLocalHour(7);
        assertFalse(DarkThemeMode.H22_06.isActiveNow(config));
        assertTrue(DarkThemeMode.H20_08.isActiveNow(config));
        setLocalHour(21);
        assertFalse(DarkThemeMode.H22_08.isActiveNow(config));
        assertTrue(DarkThemeMode.H20_06.isActiveNow(config));
    }

    @Test
    public void followSystemReadsTheNightMode() {
        Configuration config = new Configuration();
        // FOLLOW_SYSTEM's answer follows the night flag in uiMode.
        config.uiMode = Configuration.UI_MODE_NIGHT_YES;
        assertTrue(DarkThemeMode.FOLLOW_SYSTEM.isActiveNow(config));
        config.uiMode = Configuration.UI_MODE_NIGHT_NO;
        assertFalse(DarkThemeMode.FOLLOW_SYSTEM.isActiveNow(config));
    }
}
