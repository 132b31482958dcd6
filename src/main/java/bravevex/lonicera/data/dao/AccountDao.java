package bravevex.lonicera.data.dao;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 账户的读写
 */
public class AccountDao {

    public static int count(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "accounts");
    }
}
