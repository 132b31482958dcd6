/*
 * Lists the built-in account icons, each with a drawable name, a drawable resource and a name
 * resource. find matches text against the icons' names in the current language and walks ICONS in
 * order, so the first match wins. DEFAULT is both returned by getDefault and included as the last
 * entry of ICONS.
 */
package bravevex.lonicera.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.globe.R;

/**
 * 系统自带的账户图标
 */
public class AccountIcons {
    /**
     * The same instance is the last entry of ICONS, so find can also return it.
     */
    private static final AccountIcon DEFAULT = new AccountIcon("ic_account_default", R.drawable.ic_account_default, R.string.account_icon_default);

    /**
     * In the order find tries them, so a bank card icon comes before the kinds of bank card.
     */
    private static final List<AccountIcon> ICONS = Arrays.asList(
            new AccountIcon("ic_account_cash", R.drawable.ic_account_cash, R.string.account_type_cash),
            new AccountIcon("ic_account_credit", R.drawable.ic_account_credit, R.string.app_credit_card),
            new AccountIcon("ic_account_debit", R.drawable.ic_account_debit, R.string.app_debit_card),
            new AccountIcon("ic_account_alipay", R.drawable.ic_account_alipay, R.string.account_icon_alipay),
            new AccountIcon("ic_account_wechat", R.drawable.ic_account_wechat, R.string.account_icon_wechat),
            new AccountIcon("ic_account_paypal", R.drawable.ic_account_paypal, R.string.account_icon_paypal),
            new AccountIcon("ic_account_investment", R.drawable.ic_account_investment, R.string.account_type_investment),
            DEFAULT);

    public static List<AccountIcon> getAll() {
        // Returns a new list, so callers can change it without touching ICONS.
        return new ArrayList<>(ICONS);
    }

    public static AccountIcon getDefault() {
        return DEFAULT;
    }

    /**
     * The first icon whose name the given text contains, ignoring case and surrounding blanks;
     * null for empty text or no match.
     */
    public static AccountIcon find(String text) {
        // The trim check makes text of only blanks return null as well, just like null or empty
        // text.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return null;
        }
        // Both sides are lowercased with the default locale, so "  My Cash " becomes "my cash" and
        // matches an icon whose name is "Cash".
        String lower = text.trim().toLowerCase();
        for (AccountIcon icon : ICONS) {
            // The icon's name must be contained in the text, not the reverse, so a longer icon
            // name never matches a shorter text. Because names come from resources, the result
            // depends on the current language.
            if (lower.contains(icon.getName().toLowerCase())) {
                return icon;
            }
        }
        return null;
    }

    public static class AccountIcon implements Serializable {
        public final String drawableName;
        public final int iconResId;
        private final int nameResId;

        AccountIcon(String drawableName, int iconResId, int nameResId) {
            this.drawableName = drawableName;
            this.iconResId = iconResId;
            this.nameResId = nameResId;
        }

        /**
         * The icon's name in the current language.
         */
        public String getName() {
            // The name is looked up on every call through the application's resources, so it
            // follows a language change made there.
            return LoniceraApplication.getInstance().getString(nameResId);
        }
    }
}
