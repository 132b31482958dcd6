/*
 * Holds one account's stored values, balances and display settings, and works out its icon from
 * its name and type. The icon is looked up once and kept as a "system:" key in iconKey. The
 * constructor and getIconResId both call initIcon, and initIcon only computes a key when iconKey
 * is empty. Equality and hashing use accountId alone, so two instances with the same id count as
 * one account in sets and maps.
 */
package bravevex.lonicera.model;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.Serializable;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.data.dao.AccountDao;
import bravevex.lonicera.globe.R;

/**
 * 账户
 */
public class Account implements Serializable {
    public long accountId;
    public long timestamp;
    public String name;
    public AccountType type;
    public double amount;
    public LinkedAccount linkedAccount;
    public double income;
    public double expense;
    public double balance;
    /**
     * Defaults to 0, and the full constructor also sets it to 0. The opening balance passed in
     * goes into amount instead.
     */
    public double initialBalance = 0;
    public Visibility visibility = Visibility.VISIBLE;
    /**
     * -1 is the default when no currency index or group has been set.
     */
    public int currencyIndex = -1;
    public int groupId = -1;
    public boolean archived = false;
    public String description;
    public String note = "";

    public boolean deleted = false;

    public int version;
    public int createdAt;
    public int modifiedAt;
    public int syncedAt;
    public boolean synced;

    public int sortOrder;

    public boolean excluded;

    /**
     * 账户图标
     */
    public String iconKey;
    public int iconIndex;

    public int transactionCount;

    public double budget;

    public boolean includedInTotal;

    public boolean enabled;

    public Account() {

    }

    /**
     * createdAt, modifiedAt and syncedAt are stored in whole seconds, while timestamp is in
     * milliseconds.
     */
    public Account(SQLiteDatabase db, long accountId, String name, AccountType type, double initialBalance, Visibility visibility, String desc) {
        this.accountId = accountId;
        this.name = name;
        this.type = type;
        this.amount = initialBalance;
        this.initialBalance = 0;

        int now = (int) (System.currentTimeMillis() / 1000);
        this.createdAt = now;
        this.modifiedAt = now;
        this.version = 1;
        this.syncedAt = now;
        this.visibility = visibility;
        this.description = desc;
        // Sorts after the accounts that exist: one more than AccountDao.count(db).
        this.sortOrder = AccountDao.count(db) + 1;
        this.timestamp = System.currentTimeMillis();
        initIcon();
    }

    /**
     * A placeholder with id -1 and a localized name. It has no type, so its icon falls back to a
     * name match or the default.
     */
    public static Account createNoAccount(Context context) {
        Account account = new Account();
        account.accountId = -1;
        account.name = context.getResources().getString(R.string.app_no_account);
        return account;
    }

    public int getIconResId() {
        initIcon();

        Resources res = LoniceraApplication.getInstance().getResources();
        // This is safe because initIcon always leaves a key starting with "system:". getIdentifier
        // returns 0 when no drawable has that name.
        String name = iconKey.substring("system:".length());
        return res.getIdentifier(name, "drawable", "bravevex.lonicera.globe");
    }

    /**
     * The lookup tries, in order: the name with the localized credit-card or debit-card word
     * removed, then the full name, then the type's name, and finally the default icon. Matching is
     * case-insensitive, because the name and both keywords are lowercased first.
     */
    public void initIcon() {
        if (!TextUtils.isEmpty(iconKey)) {
            return;
        }

        AccountIcons.AccountIcon accountIcon = null;
        String credit = LoniceraApplication.getInstance().getResources().getString(R.string.app_credit_card);
        credit = credit.toLowerCase();
        String debit = LoniceraApplication.getInstance().getResources().getString(R.string.app_debit_card);
        debit = debit.toLowerCase();
        if (!TextUtils.isEmpty(name)) {
            String lowerName = name.toLowerCase();
            // Only one keyword is removed: if the name contains the credit-card word, the
            // debit-card word is not checked.
            if (lowerName.contains(credit)) {
                //包含 信用卡 或 credit 关键字的，先去掉
                lowerName = lowerName.replaceAll(credit, "");
                accountIcon = AccountIcons.find(lowerName);
            } else if (lowerName.contains(debit)) {
                //包含 储蓄卡 或 debit 关键字的，先去掉
                lowerName = lowerName.replaceAll(debit, "");
                accountIcon = AccountIcons.find(lowerName);
            }
        }

        if (accountIcon == null) {
            accountIcon = AccountIcons.find(name);
        }

        if (accountIcon == null && type != null) {
            accountIcon = AccountIcons.find(type.getName(LoniceraApplication.getInstance()));
        }

        if (accountIcon == null) {
            accountIcon = AccountIcons.getDefault();
        }

        // The result is stored, so later calls return right away even if the name or type changes
        // afterwards.
        this.iconKey = "system:" + accountIcon.drawableName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        Account other = (Account) o;
        return accountId == other.accountId;
    }

    /**
     * This is Long's hash folded to an int plus 31. For example, accountId 5 gives 5 ^ 0 = 5, and
     * 31 + 5 = 36.
     */
    @Override
    public int hashCode() {
        return 31 + (int) (accountId ^ (accountId >>> 32));
    }

    @Override
    public String toString() {
        return name;
    }

}
