/*
 * Gives the number of rows in the merchants table, with no filter applied.
 */
package bravevex.lonicera.data.dao;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 商家的读写
 */
public class MerchantDao {

    public static int count(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "merchants");
    }
}
