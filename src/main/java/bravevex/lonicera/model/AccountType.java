/*
 * Lists the account kinds, each with a fixed number and a name resource. isDebt divides them into
 * debts and assets, and getIconResId picks an icon by looking for an icon name within the type's
 * name.
 */
package bravevex.lonicera.model;

import android.content.Context;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.globe.R;

/**
 * 账户类型
 */
public enum AccountType {
    CASH(1, R.string.account_type_cash),
    DEBIT_CARD(2, R.string.app_debit_card),
    CREDIT_CARD(3, R.string.app_credit_card),
    VIRTUAL(4, R.string.account_type_virtual),
    INVESTMENT(5, R.string.account_type_investment),
    RECEIVABLE(6, R.string.account_type_receivable),
    PAYABLE(7, R.string.account_type_payable);
    /**
     * Fixed numbers from 1 to 7, kept apart from ordinal(), so reordering the constants does not
     * change them.
     */
    public final int code;
    private final int nameResId;

    AccountType(int code, int nameResId) {
        this.code = code;
        this.nameResId = nameResId;
    }

    public String getName(Context context) {
        return context.getString(nameResId);
    }

    /**
     * Credit cards and payables hold what is owed.
     */
    public boolean isDebt() {
        // Every other type counts as an asset, receivables included; AccountGroup uses this to
        // split its ASSETS and DEBT groups.
        return this == CREDIT_CARD || this == PAYABLE;
    }

    /**
     * The icon whose name the type's name contains, else the default icon.
     */
    public int getIconResId() {
        // CASH uses the same string resource as the cash icon, so its name contains that icon's
        // name and it gets that icon. A type whose name contains no icon's name gets the default
        // icon.
        AccountIcons.AccountIcon icon = AccountIcons.find(getName(LoniceraApplication.getInstance()));
        return (icon != null ? icon : AccountIcons.getDefault()).iconResId;
    }
}
