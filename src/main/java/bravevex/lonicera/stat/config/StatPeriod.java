package bravevex.lonicera.stat.config;

import android.content.Context;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.DateRange;
import bravevex.lonicera.util.DefaultCurrency;

/**
 * 统计周期：相对当前的日、周、月或年（offset 0 为当前，-1 为上一个），或全部时间
 */
public class StatPeriod implements Serializable {
    /**
     * All time; its compare period is NONE.
     */
    public static final StatPeriod ALL = new StatPeriod(null, 0);
    /**
     * No period: a statistic of all time has nothing to compare with.
     */
    public static final StatPeriod NONE = new StatPeriod(null, -1);
    private static final int[] UNITS = {Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};
    private static final String[] PATTERNS = {"yyyy-MM-dd", "yyyy-MM-dd", "yyyy-MM", "yyyy"};

    /**
     * Null for ALL and NONE.
     */
    public final DateRange range;
    public final int offset;

    public StatPeriod(DateRange range, int offset) {
        this.range = range;
        this.offset = offset;
    }

    /**
     * The same kind of period just before this one.
     */
    public StatPeriod getPrevious() {
        return range == null ? NONE : new StatPeriod(range, offset - 1);
    }

    /**
     * The first moment of the period; null for ALL and NONE.
     */
    public Calendar getStart() {
        if (range == null) {
            return null;
        }
        Calendar start = range.getStart();
        start.add(UNITS[range.code], offset);
        return start;
    }

    /**
     * The first moment after the period; null for ALL and NONE.
     */
    public Calendar getEnd() {
        Calendar end = getStart();
        if (end != null) {
            end.add(UNITS[range.code], 1);
        }
        return end;
    }

    /**
     * For example "This month", "Last month" or "2024-03".
     */
    public String getName(Context context) {
        if (range == null) {
            return context.getString(offset == 0 ? R.string.stat_period_all : R.string.app_no_yoy);
        }
        if (offset == 0 || offset == -1) {
            return context.getResources().getStringArray(offset == 0 ? R.array.stat_period_current
                    : R.array.stat_period_previous)[range.code];
        }
        return new SimpleDateFormat(PATTERNS[range.code], DefaultCurrency.getLocale(context)).format(getStart().getTime());
    }
}
