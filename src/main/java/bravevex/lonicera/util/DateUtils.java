package bravevex.lonicera.util;

import java.util.Calendar;

/**
 * 日期计算
 */
public class DateUtils {

    /**
     * Calendar days from the day of start to the day of end (milliseconds), 0 on the same day.
     */
    public static int daysBetween(long start, long end) {
        return (int) Math.round((dayStart(end) - dayStart(start)) / 86400000.0);
    }

    private static long dayStart(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
