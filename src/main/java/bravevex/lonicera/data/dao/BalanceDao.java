package bravevex.lonicera.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bravevex.lonicera.model.TransactionType;

/**
 * 账户余额的统计
 */
public class BalanceDao {

    /**
     * The accounts' opening amounts plus the income less the expense booked on them; transfers
     * only move money between accounts.
     */
    public static double sumAssets(SQLiteDatabase db) {
        String income = String.valueOf(TransactionType.INCOME.code);
        Cursor c = db.rawQuery("SELECT (SELECT IFNULL(SUM(amount), 0) FROM accounts) + (SELECT IFNULL(SUM(CASE type WHEN ? THEN amount"
                        + " ELSE -amount END), 0) FROM transactions WHERE type IN (?, ?) AND account_id IN (SELECT id FROM accounts))",
                new String[]{income, income, String.valueOf(TransactionType.EXPENSE.code)});
        try {
            c.moveToFirst();
            return c.getDouble(0);
        } finally {
            c.close();
        }
    }
}
