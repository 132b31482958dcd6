package bravevex.lonicera.util;

import android.content.Context;

import java.text.NumberFormat;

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
}
