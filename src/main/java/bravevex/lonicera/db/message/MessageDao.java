/*
 * Counts the messages in the app database whose is_read flag is 0, narrowed to an int.
 */
package bravevex.lonicera.db.message;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 消息的读取（应用库）
 */
public class MessageDao {

    public static int getUnreadCount(SQLiteDatabase db) {
        return (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM messages WHERE is_read = 0", null);
    }
}
