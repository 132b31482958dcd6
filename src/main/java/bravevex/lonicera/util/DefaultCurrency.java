package bravevex.lonicera.util;

import android.content.Context;

import java.util.Currency;
import java.util.Locale;

/**
 * 当前语言环境下的默认货币
 */
public class DefaultCurrency {

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * The ISO 4217 code of the locale's country, or USD when the locale names no country with a
     * currency.
     */
    public static String getCode(Context context) {
        try {
            Currency currency = Currency.getInstance(getLocale(context));
            if (currency != null) {
                return currency.getCurrencyCode();
            }
        } catch (IllegalArgumentException e) {
            // no country in the locale
        }
        return "USD";
    }

    public static boolean isChineseLocale(Context context) {
        return "zh".equals(getLocale(context).getLanguage());
    }

    /**
     * Whether the locale's language writes words without spaces between them (Chinese, Japanese).
     */
    public static boolean omitsSpaces(Context context) {
        return isChineseLocale(context) || "ja".equals(getLocale(context).getLanguage());
    }
}
