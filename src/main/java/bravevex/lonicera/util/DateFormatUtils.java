package bravevex.lonicera.util;

import android.content.Context;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 金额与时间的格式化
 */
public class DateFormatUtils {

    /**
     * The symbol followed by the amount with grouping and the given number of decimals, e.g.
     * "$1,234.50".
     */
    public static String formatAmount(Context context, double amount, int decimals, String symbol) {
        NumberFormat format = NumberFormat.getNumberInstance(DefaultCurrency.getLocale(context));
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return (symbol == null ? "" : symbol) + format.format(amount);
    }

    /**
     * The amount with grouping and the given number of decimals, e.g. "1,234.50".
     */
    public static String formatNumber(double amount, int decimals) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return format.format(amount);
    }

    /**
     * For example "2024-03-05".
     */
    public static String formatDate(Context context, long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", DefaultCurrency.getLocale(context)).format(new Date(millis));
    }

    /**
     * For example "2024-03-05 14:30".
     */
    public static String formatDateTime(Context context, long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", DefaultCurrency.getLocale(context)).format(new Date(millis));
    }
}
