/*
 * Maps a Book to and from one row of the books table. insert and update both go through the
 * private values builder, and get reads the same thirteen columns back by position. Booleans are
 * stored as 0/1 and the type enum by its name, so get can rebuild them. Every method uses the
 * caller's open database and does no transaction handling of its own.
 */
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
        // insertOrThrow throws SQLException on a constraint failure, such as a duplicate id,
        // instead of returning -1.
        db.insertOrThrow("books", null, values(book));
    }

    public static void update(SQLiteDatabase db, Book book) {
        // Rows are matched by the book's id; when no row has it, nothing is written and no error
        // is raised.
        db.update("books", values(book), "id = ?", new String[]{book.id});
    }

    public static void delete(SQLiteDatabase db, String id) {
        db.delete("books", "id = ?", new String[]{id});
    }

    private static ContentValues values(Book book) {
        ContentValues values = new ContentValues();
        values.put("id", book.id);
        values.put("name", book.name);
        values.put("currency_code", book.currencyCode);
        values.put("description", book.description);
        values.put("online", book.online ? 1 : 0);
        values.put("create_time", book.createTime);
        values.put("modify_time", book.modifyTime);
        // Stored as the enum name because get rebuilds it with Book.Type.valueOf; renaming a
        // constant makes existing rows unreadable.
        values.put("type", book.type.name());
        values.put("image_path", book.imagePath);
        values.put("thumb_path", book.thumbPath);
        values.put("week_start", book.weekStart);
        values.put("month_start_day", book.monthStartDay);
        values.put("year_start", book.yearStart);
        return values;
    }

    /**
     * The book with the id, or null.
     */
    public static Book get(SQLiteDatabase db, String id) {
        // Columns are read by index below, so this list's order must match getters 0 to 12.
        Cursor c = db.rawQuery("SELECT id, name, currency_code, description, online, create_time, modify_time, type, image_path,"
                + " thumb_path, week_start, month_start_day, year_start FROM books WHERE id = ?", new String[]{id});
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
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // when the column is null.
            book.type = Book.Type.valueOf(c.getString(7));
            book.imagePath = c.getString(8);
            book.thumbPath = c.getString(9);
            book.weekStart = c.getInt(10);
            book.monthStartDay = c.getInt(11);
            book.yearStart = c.getInt(12);
            return book;
        } finally {
            // The finally closes the cursor on the early null return as well as on success.
            c.close();
        }
    }

    public static int count(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "books");
    }
}
