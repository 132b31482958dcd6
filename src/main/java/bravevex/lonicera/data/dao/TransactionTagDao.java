package bravevex.lonicera.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易与标签的关联
 */
public class TransactionTagDao {

    /**
     * The tag ids of a transaction or recurrence, in the order they were added.
     */
    public static List<Long> getTags(SQLiteDatabase db, long transactionId) {
        List<Long> tags = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT tag_id FROM transaction_tags WHERE transaction_id = ? ORDER BY rowid",
                new String[]{String.valueOf(transactionId)});
        try {
            while (c.moveToNext()) {
                tags.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return tags;
    }
}
