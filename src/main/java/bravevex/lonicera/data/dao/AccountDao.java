package bravevex.lonicera.data.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.model.Account;
import bravevex.lonicera.model.AccountType;
import bravevex.lonicera.model.TransactionType;

/**
 * 账户的读写
 */
public class AccountDao {

    public static int count(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "accounts");
    }

    /**
     * The accounts of the type in the order they were added; a null type for every account.
     */
    public static List<Account> getAccounts(SQLiteDatabase db, AccountType type) {
        Cursor c = db.rawQuery("SELECT id, name, type, amount, icon_key FROM accounts" + (type == null ? "" : " WHERE type = ?")
                + " ORDER BY id", type == null ? null : new String[]{String.valueOf(type.code)});
        List<Account> accounts = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                Account account = new Account();
                account.accountId = c.getLong(0);
                account.name = c.getString(1);
                for (AccountType t : AccountType.values()) {
                    if (t.code == c.getInt(2)) {
                        account.type = t;
                    }
                }
                account.amount = c.getDouble(3);
                account.iconKey = c.getString(4);
                accounts.add(account);
            }
        } finally {
            c.close();
        }
        return accounts;
    }

    /**
     * The sum of all balances: the accounts' starting amounts plus income less expense, plus what
     * transfers received beyond what they sent (transfer_amount, when set, is what arrived).
     */
    public static double getTotalAssets(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT (SELECT IFNULL(SUM(amount), 0) FROM accounts) + (SELECT IFNULL(SUM(CASE type"
                        + " WHEN ? THEN amount WHEN ? THEN -amount ELSE IFNULL(transfer_amount, amount) - amount END), 0) FROM transactions)",
                new String[]{String.valueOf(TransactionType.INCOME.code), String.valueOf(TransactionType.EXPENSE.code)});
        try {
            c.moveToFirst();
            return c.getDouble(0);
        } finally {
            c.close();
        }
    }
}
