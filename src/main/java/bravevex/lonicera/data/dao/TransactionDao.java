package bravevex.lonicera.data.dao;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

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
}
