package bravevex.lonicera.util;

import java.util.Calendar;

/**
 * 日期计算：年月、天数与账本月（从账本的月起始日开始的一个月）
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

    public static int getYear(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Zero-based.
     */
    public static int getMonth(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Moves the calendar to 00:00 of the first day of the book month that it falls in.
     */
    public static void moveToMonthStart(Calendar calendar, int startDay) {
        if (calendar.get(Calendar.DAY_OF_MONTH) < startDay) {
            calendar.add(Calendar.MONTH, -1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, startDay);
        calendar.setTimeInMillis(dayStart(calendar.getTimeInMillis()));
    }

    /**
     * The first moment of the book month containing now.
     */
    public static long getMonthStart(int startDay) {
        Calendar calendar = Calendar.getInstance();
        moveToMonthStart(calendar, startDay);
        return calendar.getTimeInMillis();
    }

    /**
     * The last moment of the book month containing now.
     */
    public static long getMonthEnd(int startDay) {
        Calendar calendar = Calendar.getInstance();
        moveToMonthStart(calendar, startDay);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * The number of days of the book month that starts in the calendar year and zero-based month.
     */
    public static int getDayCount(int year, int month, int startDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, startDay);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 1);
        return daysBetween(start, calendar.getTimeInMillis());
    }
}
