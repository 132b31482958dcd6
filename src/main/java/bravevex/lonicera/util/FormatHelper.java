package bravevex.lonicera.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormatSymbols;
import java.util.Arrays;

import bravevex.lonicera.globe.R;

/**
 * 账本起始日与同步时间的文字
 */
public class FormatHelper {

    /**
     * Sunday ... Saturday: the name at index i is Calendar day i + 1.
     */
    public static String[] getWeekStartNames(Context context) {
        return Arrays.copyOfRange(DateFormatSymbols.getInstance(DefaultCurrency.getLocale(context)).getWeekdays(), 1, 8);
    }

    /**
     * @param weekStart Calendar.SUNDAY ... Calendar.SATURDAY
     */
    public static String getWeekStartText(Context context, int weekStart) {
        return getWeekStartNames(context)[weekStart - 1];
    }

    /**
     * Days 1 ... 28: the name at index i is day i + 1.
     */
    public static String[] getMonthStartNames(Context context) {
        String[] names = new String[28];
        for (int i = 0; i < names.length; i++) {
            names[i] = getMonthStartText(context, i + 1);
        }
        return names;
    }

    public static String getMonthStartText(Context context, int day) {
        return context.getString(R.string.accountbook_month_start_day, day);
    }

    /**
     * January ... December: the name at index i is zero-based month i.
     */
    public static String[] getYearStartNames(Context context) {
        return Arrays.copyOf(DateFormatSymbols.getInstance(DefaultCurrency.getLocale(context)).getMonths(), 12);
    }

    public static String getYearStartText(Context context, int month) {
        return getYearStartNames(context)[month];
    }

    /**
     * How long ago, e.g. "5 minutes ago".
     */
    public static String formatSyncTime(Context context, long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
