/*
 * Tells whether any row in the images table refers to the transaction by counting matching rows.
 */
package bravevex.lonicera.data.dao;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 交易的图片
 */
public class TransactionImageHelper {

    public static boolean hasImages(SQLiteDatabase db, long transactionId) {
        return DatabaseUtils.queryNumEntries(db, "images", "transaction_id = ?", new String[]{String.valueOf(transactionId)}) > 0;
    }
}
