/*
 * Creates the schema of two kinds of SQLite files from one helper class. The app file holds books,
 * members, messages and reminders; each book's file holds accounts, categories, transactions,
 * budgets, stats and the rest. The appFile flag given to the constructor picks which list of
 * CREATE statements onCreate runs. Both kinds of file share VERSION.
 */
package bravevex.lonicera.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库结构：应用库（账本）与每个账本自己的库（账户、交易等）
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    /**
     * The books column defaults match the field defaults in Book: type DAILY, week_start 0,
     * month_start_day 1 and year_start 0. members uses member_id as its key, so the same book_id
     * and user_id pair is not kept unique by the schema.
     */
    private static final String[] APP_TABLES = {
            "CREATE TABLE books (id TEXT PRIMARY KEY, name TEXT NOT NULL, currency_code TEXT NOT NULL,"
                    + " description TEXT, online INTEGER NOT NULL DEFAULT 0, create_time INTEGER NOT NULL,"
                    + " modify_time INTEGER NOT NULL, type TEXT NOT NULL DEFAULT 'DAILY', image_path TEXT, thumb_path TEXT,"
                    + " week_start INTEGER NOT NULL DEFAULT 0, month_start_day INTEGER NOT NULL DEFAULT 1,"
                    + " year_start INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE members (member_id INTEGER PRIMARY KEY, book_id TEXT NOT NULL, user_id TEXT NOT NULL,"
                    + " account TEXT, avatar_url TEXT, role TEXT NOT NULL)",
            "CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, time INTEGER NOT NULL,"
                    + " is_read INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE reminders (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT NOT NULL, title TEXT,"
                    + " time INTEGER NOT NULL, done INTEGER NOT NULL DEFAULT 0)"
    };
    /**
     * Most tables use AUTOINCREMENT. transactions has a plain INTEGER PRIMARY KEY, so when no id
     * is given SQLite picks one, and it may reuse the id of a deleted last row. transaction_tags,
     * sync_times and stat_entries use composite keys, so each pair can appear only once. Budgets
     * default category_id to -1, while the other reference columns default to 0. Times are stored
     * as INTEGER.
     */
    private static final String[] BOOK_TABLES = {
            "CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, type INTEGER NOT NULL,"
                    + " amount REAL NOT NULL DEFAULT 0, icon_key TEXT)",
            "CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, type INTEGER NOT NULL,"
                    + " parent_id INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE merchants (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)",
            "CREATE TABLE projects (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)",
            "CREATE TABLE transactions (id INTEGER PRIMARY KEY, type INTEGER NOT NULL, amount REAL NOT NULL,"
                    + " transfer_amount REAL, account_id INTEGER NOT NULL DEFAULT 0, to_account_id INTEGER NOT NULL DEFAULT 0,"
                    + " category_id INTEGER NOT NULL DEFAULT 0, merchant_id INTEGER NOT NULL DEFAULT 0, note TEXT,"
                    + " time INTEGER NOT NULL, create_time INTEGER NOT NULL, recurrence_id INTEGER NOT NULL DEFAULT 0,"
                    + " project_id INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE tags (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)",
            "CREATE TABLE transaction_tags (transaction_id INTEGER NOT NULL, tag_id INTEGER NOT NULL,"
                    + " PRIMARY KEY (transaction_id, tag_id))",
            "CREATE TABLE sync_times (user_id TEXT NOT NULL, book_id TEXT NOT NULL, time INTEGER NOT NULL,"
                    + " PRIMARY KEY (user_id, book_id))",
            "CREATE TABLE images (id INTEGER PRIMARY KEY AUTOINCREMENT, transaction_id INTEGER NOT NULL, path TEXT NOT NULL)",
            "CREATE TABLE budgets (id INTEGER PRIMARY KEY AUTOINCREMENT, year INTEGER NOT NULL, month INTEGER NOT NULL,"
                    + " category_id INTEGER NOT NULL DEFAULT -1, amount REAL NOT NULL, start_time INTEGER NOT NULL,"
                    + " end_time INTEGER NOT NULL)",
            "CREATE TABLE contacts (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)",
            "CREATE TABLE bills (id INTEGER PRIMARY KEY AUTOINCREMENT, kind INTEGER NOT NULL, contact_id INTEGER NOT NULL DEFAULT 0,"
                    + " amount REAL NOT NULL, repaid REAL NOT NULL DEFAULT 0, time INTEGER NOT NULL, note TEXT)",
            "CREATE TABLE cycles (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, max_count INTEGER NOT NULL,"
                    + " executed_count INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE installments (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, period_count INTEGER NOT NULL,"
                    + " paid_count INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE stats (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, visible INTEGER NOT NULL DEFAULT 1)",
            "CREATE TABLE stat_entries (stat_id INTEGER NOT NULL, date_range INTEGER NOT NULL, state INTEGER NOT NULL,"
                    + " PRIMARY KEY (stat_id, date_range))"
    };

    /**
     * Fixed for each instance, so one helper only ever creates one kind of file.
     */
    private final boolean appFile;

    /**
     * @param appFile true for the app's own file, false for one book's file
     */
    public DatabaseHelper(Context context, String name, boolean appFile) {
        // The name is the file name; a null factory means the default cursor factory is used.
        super(context, name, null, VERSION);
        this.appFile = appFile;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the file has no schema yet, so editing these
        // statements leaves files already created at VERSION 1 as they are.
        for (String sql : appFile ? APP_TABLES : BOOK_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
