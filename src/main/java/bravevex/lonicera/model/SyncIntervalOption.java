/*
 * Lists the intervals offered for automatic sync, each holding its length in minutes, and maps a
 * stored minute count back to its option and to a localized label.
 */
package bravevex.lonicera.model;

import android.content.Context;

import bravevex.lonicera.globe.R;

/**
 * 自动同步的间隔
 */
public enum SyncIntervalOption {
    MINUTES_15(15),
    MINUTES_30(30),
    HOUR_1(60),
    HOURS_6(360),
    DAY_1(1440);
    public final int minutes;

    SyncIntervalOption(int minutes) {
        this.minutes = minutes;
    }

    /**
     * Only exact matches count: 45, for example, has no option and throws.
     */
    public static SyncIntervalOption fromMinutes(int minutes) {
        for (SyncIntervalOption option : values()) {
            if (option.minutes == minutes) {
                return option;
            }
        }
        throw new IllegalArgumentException("unknown value:" + minutes);
    }

    /**
     * For example "30 minutes", "1 hour" or "6 hours".
     */
    public String getLabel(Context context) {
        if (minutes < 60) {
            return context.getString(R.string.setting_sync_interval_minutes, minutes);
        }
        // From an hour up the label counts whole hours, so DAY_1's 1440 minutes show as 24 hours.
        return context.getResources().getQuantityString(R.plurals.setting_sync_interval_hours, minutes / 60, minutes / 60);
    }
}
