package bravevex.lonicera.data.sync;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 各用户最近一次同步账本的时间（账本库）
 */
public class SyncTimeDao {

    /**
     * Milliseconds, 0 when the user has not synced the book.
     */
    public static long getSyncTime(SQLiteDatabase db, String userId, String bookId) {
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(time), 0) FROM sync_times WHERE user_id = ? AND book_id = ?",
                new String[]{userId, bookId});
    }
}
