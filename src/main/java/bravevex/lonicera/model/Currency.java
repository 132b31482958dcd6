package bravevex.lonicera.model;

import android.content.Context;

import java.io.Serializable;

import bravevex.lonicera.globe.R;
import bravevex.lonicera.util.DefaultCurrency;

/**
 * 货币
 */
public class Currency implements Serializable {
    /**
     * ISO 4217 code, e.g. USD.
     */
    public String code;
    public String symbol;
    public String name;
    /**
     * ISO 4217 number, e.g. 840.
     */
    public String number;
    public int iconResId;
    public boolean selected;

    /**
     * For example "US Dollar (USD)".
     */
    public String getDisplayName(Context context) {
        return context.getString(R.string.currency_display_name, name, code);
    }

    /**
     * The currency's name in the app's language, e.g. "US Dollar".
     */
    public String getName(Context context) {
        return java.util.Currency.getInstance(code).getDisplayName(DefaultCurrency.getLocale(context));
    }
}
