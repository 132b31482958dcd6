/*
 * Empties every table of an SQLite database while keeping the tables themselves.
 */
package bravevex.lonicera.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 清空一个数据库文件中的所有表
 */
public class DatabaseCleaner {

    /**
     * Deletes every row of every table, the id counters included, in one transaction.
     */
    public static void clear(SQLiteDatabase db) {
        List<String> tables = new ArrayList<>();
        // android_metadata is skipped, but sqlite_sequence stays in the list, so the AUTOINCREMENT
        // counters are reset as well.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name <> 'android_metadata'", null);
        try {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        } finally {
            // All names are collected and the cursor closed before any delete starts.
            c.close();
        }
        db.beginTransaction();
        try {
            for (String table : tables) {
                // The name is quoted so that it is read as an identifier.
                db.execSQL("DELETE FROM \"" + table + "\"");
            }
            db.setTransactionSuccessful();
        } finally {
            // If a delete throws, setTransactionSuccessful is never reached and endTransaction
            // rolls back every delete.
            db.endTransaction();
        }
    }
}
