/*
 * Gives the number of rows in the projects table, with no filter applied.
 */
package bravevex.lonicera.data.dao;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 项目的读写
 */
public class ProjectDao {

    public static int count(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "projects");
    }
}
