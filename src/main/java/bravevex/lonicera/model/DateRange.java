/*
 * Gives date ranges relative to now, each with a code and a label. getStart takes the current time
 * back to midnight and then to the first day of the week, month or year. getEnd adds one day,
 * week, month or year to that start, so each range ends at the start of the next one.
 */
package bravevex.lonicera.model;

import android.content.Context;

import java.util.Calendar;

import bravevex.lonicera.globe.R;

/**
 * 相对当前时间的日期范围
 */
public enum DateRange {
    TODAY(0, R.string.date_range_today),
    THIS_WEEK(1, R.string.date_range_this_week),
    THIS_MONTH(2, R.string.date_range_this_month),
    THIS_YEAR(3, R.string.date_range_this_year);
    public final int code;
    private final int nameResId;

    DateRange(int code, int nameResId) {
        this.code = code;
        this.nameResId = nameResId;
    }

    public static DateRange of(int code) {
        for (DateRange range : values()) {
            if (range.code == code) {
                return range;
            }
        }
        // Any code outside 0 to 3 throws instead of falling back to a default range.
        throw new IllegalArgumentException("unknown value:" + code);
    }

    /**
     * For example "this month".
     */
    public String format(Context context) {
        return context.getString(nameResId);
    }

    /**
     * The start of the range in milliseconds; the range ends where the next one begins.
     */
    public Calendar getStart() {
        Calendar calendar = Calendar.getInstance();
        // Each field is cleared so that TODAY starts at midnight and the later day moves keep a
        // midnight time.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (this == THIS_WEEK) {
            // The week starts on the default locale's first day. With Monday first, a Sunday goes
            // back six days to the Monday of its own week.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        } else if (this == THIS_MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (this == THIS_YEAR) {
            calendar.set(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar;
    }

    public Calendar getEnd() {
        Calendar calendar = getStart();
        // THIS_MONTH, for example, runs from the 1st at midnight to the next month's 1st at
        // midnight. That end is the first moment outside the range.
        calendar.add(this == TODAY ? Calendar.DAY_OF_MONTH : this == THIS_WEEK ? Calendar.WEEK_OF_YEAR
                : this == THIS_MONTH ? Calendar.MONTH : Calendar.YEAR, 1);
        return calendar;
    }
}
