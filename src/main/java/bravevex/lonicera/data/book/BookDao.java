package bravevex.lonicera.data.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 账本的读写（应用库）
 */
public class BookDao {

    public static void insert(SQLiteDatabase db, Book book) {
        ContentValues values = new ContentValues();
        values.put("id", book.id);
        values.put("name", book.name);
        values.put("currency_code", book.currencyCode);
        values.put("description", book.description);
        values.put("online", book.online ? 1 : 0);
        values.put("create_time", book.createTime);
        values.put("modify_time", book.modifyTime);
        values.put("month_start_day", book.monthStartDay);
        db.insertOrThrow("books", null, values);
    }

    /**
     * The book with the id, or null.
     */
    public static Book get(SQLiteDatabase db, String id) {
        Cursor c = db.rawQuery("SELECT id, name, currency_code, description, online, create_time, modify_time, month_start_day FROM books WHERE id = ?",
                new String[]{id});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Book book = new Book();
            book.id = c.getString(0);
            book.name = c.getString(1);
            book.currencyCode = c.getString(2);
            book.description = c.getString(3);
            book.online = c.getInt(4) != 0;
            book.createTime = c.getLong(5);
            book.modifyTime = c.getLong(6);
            book.monthStartDay = c.getInt(7);
            return book;
        } finally {
            c.close();
        }
    }

    public static int count(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "books");
    }
}
