package bravevex.lonicera.data.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import bravevex.lonicera.model.TransactionType;

/**
 * 交易记录的读写
 */
public class TransactionDao {

    /**
     * One more than the largest id in use, 1 for an empty table.
     */
    public static long nextId(SQLiteDatabase db) {
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(id), 0) + 1 FROM transactions", null);
    }

    /**
     * Sum of the amounts of one type with start <= time < end (seconds).
     */
    public static double sum(SQLiteDatabase db, TransactionType type, long start, long end) {
        Cursor c = db.rawQuery("SELECT IFNULL(SUM(amount), 0) FROM transactions WHERE type = ? AND time >= ? AND time < ?",
                new String[]{String.valueOf(type.code), String.valueOf(start), String.valueOf(end)});
        try {
            c.moveToFirst();
            return c.getDouble(0);
        } finally {
            c.close();
        }
    }
}
