package bravevex.lonicera.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import bravevex.lonicera.data.dao.AccountDao;

/**
 * 账户组：净资产、资产、负债、某类账户或某个账户
 */
public class AccountGroup implements CheckableItem, Serializable {
    public final AccountGroupType trackingType;
    /**
     * The type of a SOME_TYPE group and of a SOME_ACCOUNT group's account, else null.
     */
    public final AccountType accountType;
    /**
     * The account of a SOME_ACCOUNT group, else null.
     */
    public final Account account;
    private boolean checked;

    public AccountGroup(AccountGroupType trackingType) {
        this(trackingType, null, null);
    }

    public AccountGroup(AccountType accountType) {
        this(AccountGroupType.SOME_TYPE, accountType, null);
    }

    public AccountGroup(Account account) {
        this(AccountGroupType.SOME_ACCOUNT, account.type, account);
    }

    private AccountGroup(AccountGroupType trackingType, AccountType accountType, Account account) {
        this.trackingType = trackingType;
        this.accountType = accountType;
        this.account = account;
    }

    @Override
    public String getName(Context context) {
        if (trackingType == AccountGroupType.SOME_ACCOUNT) {
            return account.name;
        }
        return accountType != null ? accountType.getName(context) : context.getString(trackingType.nameResId);
    }

    /**
     * The group's accounts in the book's database: assets are the accounts that are not debts.
     */
    public List<Account> getAccounts(SQLiteDatabase db) {
        List<Account> accounts = new ArrayList<>();
        for (Account a : AccountDao.getAccounts(db, accountType)) {
            if (trackingType == AccountGroupType.ASSETS && a.type.isDebt() || trackingType == AccountGroupType.DEBT && !a.type.isDebt()
                    || account != null && !account.equals(a)) {
                continue;
            }
            accounts.add(a);
        }
        return accounts;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Groups of the same type, account type and account are equal, checked or not.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccountGroup)) {
            return false;
        }
        AccountGroup other = (AccountGroup) o;
        return trackingType == other.trackingType && accountType == other.accountType && Objects.equals(account, other.account);
    }

    @Override
    public int hashCode() {
        return Objects.hash(trackingType, accountType, account);
    }
}
