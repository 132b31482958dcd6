package bravevex.lonicera.data.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import bravevex.lonicera.model.TransactionType;

/**
 * 账户的读写
 */
public class AccountDao {

    public static int count(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "accounts");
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
