package bravevex.lonicera.db.dao;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 提醒的读取（提醒保存在应用库，按账本区分）
 */
public class ReminderDao {

    /**
     * The book's reminders whose time (milliseconds) has come and that are not done.
     *
     * @param local the book's database
     * @param temp  the app's database, which holds the reminders
     */
    public static int getDueCount(SQLiteDatabase local, SQLiteDatabase temp, String bookId) {
        return (int) DatabaseUtils.longForQuery(temp, "SELECT COUNT(*) FROM reminders WHERE book_id = ? AND done = 0 AND time <= ?",
                new String[]{bookId, String.valueOf(System.currentTimeMillis())});
    }
}
