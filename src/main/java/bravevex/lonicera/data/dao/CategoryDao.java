/*
 * Counts the categories table and looks up one category by id, filling only its id and name.
 */
package bravevex.lonicera.data.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import bravevex.lonicera.model.Category;

/**
 * 分类的读写
 */
public class CategoryDao {

    public static int count(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "categories");
    }

    /**
     * The category with the id, or null.
     */
    public static Category getById(SQLiteDatabase db, long id) {
        Cursor c = db.rawQuery("SELECT id, name FROM categories WHERE id = ?", new String[]{String.valueOf(id)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // Only id and name are read; any other Category field keeps its default value.
            Category category = new Category();
            category.id = c.getLong(0);
            category.name = c.getString(1);
            return category;
        } finally {
            // The finally closes the cursor on both the null return and the normal one.
            c.close();
        }
    }
}
