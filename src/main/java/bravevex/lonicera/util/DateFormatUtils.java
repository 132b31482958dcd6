package bravevex.lonicera.util;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.CurrencyUtils;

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
     * The amount after the symbol of the currency with the code, e.g. "$1,234.50".
     */
    public static String formatMoney(Context context, double amount, int decimals, String currencyCode) {
        return formatMoney(context, amount, decimals, currencyCode, false, false);
    }

    /**
     * @param plusSign   a "+" before a positive amount, e.g. "+1,234.50"
     * @param hideSymbol the amount without the currency's symbol
     */
    public static String formatMoney(Context context, double amount, int decimals, String currencyCode, boolean plusSign,
                                     boolean hideSymbol) {
        String symbol = hideSymbol ? null : CurrencyUtils.getCurrency(context, currencyCode).symbol;
        return (plusSign && amount > 0 ? "+" : "") + formatAmount(context, amount, decimals, symbol);
    }

    /**
     * The month's name in the app's language, e.g. "March" for 2.
     */
    public static String formatMonthName(Context context, int month) {
        return new DateFormatSymbols(DefaultCurrency.getLocale(context)).getMonths()[month];
    }

    /**
     * For example "Day 5".
     */
    public static String formatDayName(Context context, int day) {
        return context.getString(R.string.date_day_name, day);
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
     * A "+" before a positive amount when plusSign is set, e.g. "+1,234".
     */
    public static String formatSignedAmount(double amount, int decimals, boolean plusSign) {
        return (plusSign && amount > 0 ? "+" : "") + formatNumber(amount, decimals);
    }

    /**
     * The ratio as a percentage, e.g. 0.125 as "+12.5%" with one decimal and plusSign set.
     */
    public static String formatPercent(double ratio, int decimals, boolean plusSign) {
        return formatSignedAmount(ratio * 100, decimals, plusSign) + "%";
    }

    /**
     * A large amount shortened with K, M or B and one decimal, e.g. "12.3K".
     */
    public static String formatCompact(double amount) {
        String[] units = {"B", "M", "K"};
        for (int i = 0; i < units.length; i++) {
            double size = Math.pow(1000, 3 - i);
            if (Math.abs(amount) >= size) {
                return formatNumber(amount / size, 1) + units[i];
            }
        }
        return formatNumber(amount, 0);
    }

    /**
     * For example "2024-03-05 14:30".
     */
    public static String formatDateTime(Context context, long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", DefaultCurrency.getLocale(context)).format(new Date(millis));
    }
}
