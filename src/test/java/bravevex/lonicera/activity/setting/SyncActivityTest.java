/*
 * Checks that the "Automatic sync" row gates the Wi-Fi and interval rows, and that toggles and the
 * interval choice are saved in SettingsStore. With auto sync off, taps on the gated rows open no
 * dialog and leave the Wi-Fi flag at its stored true.
 */
package bravevex.lonicera.activity.setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.model.SyncIntervalOption;
import bravevex.lonicera.store.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

    @Test
    public void autoSyncGatesTheOtherRowsWhoseChoicesAreStored() {
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
        SettingsStore settings = LoniceraApplication.getInstance().getSettingsStore();
        assertTrue(OptionRows.item(activity, "Only over Wi-Fi").disabled);

        // Disabled rows take no taps.
        OptionRows.click(activity, "Sync interval");
        OptionRows.click(activity, "Only over Wi-Fi");
        // A null latest dialog shows the interval tap opened nothing.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(settings.isSyncOnlyWifi());

        OptionRows.click(activity, "Automatic sync");
        assertTrue(settings.isAutoSync());
        assertFalse(OptionRows.item(activity, "Only over Wi-Fi").disabled);
        assertFalse(OptionRows.item(activity, "Sync interval").disabled);

        // Toggling flips the stored flag and the item's checked field together.
        OptionRows.click(activity, "Only over Wi-Fi");
        assertFalse(settings.isSyncOnlyWifi());
        assertFalse(OptionRows.item(activity, "Only over Wi-Fi").checked);

        // The interval note reads "1 hour" before any choice.
        assertEquals("1 hour", OptionRows.note(activity, "Sync interval"));
        OptionRows.click(activity, "Sync interval");
        OptionRows.choose("30 minutes");
        assertEquals(SyncIntervalOption.MINUTES_30, settings.getSyncInterval());
        assertEquals("30 minutes", OptionRows.note(activity, "Sync interval"));

        OptionRows.click(activity, "Automatic sync");
        assertFalse(settings.isAutoSync());
        // Turning auto sync back off disables the interval row again.
        assertTrue(OptionRows.item(activity, "Sync interval").disabled);
    }
}
