/*
 * Stands for one calendar month through its first moment, kept in a Calendar. previous and
 * getEndTime work on clones, so an instance never changes after construction.
 */
package bravevex.lonicera.model;

import java.util.Calendar;

/**
 * 一个日历月
 */
public class MonthPeriod {
    private final Calendar start = Calendar.getInstance();

    /**
     * The month that the time (milliseconds) falls in.
     */
    public MonthPeriod(long millis) {
        start.setTimeInMillis(millis);
        // This set call does not touch milliseconds, which is why the next line clears them.
        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1, 0, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The month count months earlier.
     */
    public MonthPeriod previous(int count) {
        // Cloning leaves this month's start unchanged.
        Calendar calendar = (Calendar) start.clone();
        // A negative count moves forward instead, so previous(-1) gives the next month.
        calendar.add(Calendar.MONTH, -count);
        return new MonthPeriod(calendar.getTimeInMillis());
    }

    public long getStartTime() {
        return start.getTimeInMillis();
    }

    /**
     * The month's last millisecond.
     */
    public long getEndTime() {
        Calendar calendar = (Calendar) start.clone();
        calendar.add(Calendar.MONTH, 1);
        // The next month's start minus 1 ms. A 31-day month, for example, ends at 23:59:59.999 on
        // the 31st.
        return calendar.getTimeInMillis() - 1;
    }
}
