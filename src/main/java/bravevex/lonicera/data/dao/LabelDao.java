/*
 * Gives the number of rows in the tags table, with no filter applied.
 */
package bravevex.lonicera.data.dao;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 标签的读写
 */
public class LabelDao {

    public static int count(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "tags");
    }
}
