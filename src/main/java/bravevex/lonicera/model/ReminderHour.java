/*
 * Lists the hours offered for the daily bookkeeping reminder, plus NONE for no reminder. The hour
 * is the saved value and is also shown as a label.
 */
package bravevex.lonicera.model;

import android.content.Context;

import bravevex.lonicera.globe.R;

/**
 * 记账提醒的时间
 */
public enum ReminderHour {
    H19(19),
    H20(20),
    H21(21),
    H22(22),
    H23(23),
    NONE(-1);
    /**
     * A 24-hour value from 19 to 23, or -1 for NONE.
     */
    public final int hour;

    ReminderHour(int hour) {
        this.hour = hour;
    }

    /**
     * Throws for any hour other than -1 or 19 to 23.
     */
    public static ReminderHour fromHour(int hour) {
        switch (hour) {
            case -1:
                return NONE;
            case 19:
                return H19;
            case 20:
                return H20;
            case 21:
                return H21;
            case 22:
                return H22;
            case 23:
                return H23;
            default:
                throw new IllegalArgumentException("unknown value:" + hour);
        }
    }

    /**
     * Hours are shown without minutes, for example "21:00", and NONE uses a localized string.
     */
    public String getLabel(Context context) {
        if (this != ReminderHour.NONE) {
            return hour + ":00";
        } else {
            return context.getResources().getString(R.string.setting_option_daily_bookkeeping_reminder_none);
        }
    }
}
