/*
 * Keeps the state every page reaches through getInstance or from(context): one app database
 * holding the books, one database file per book, the current book and the preference files.
 * onCreate must run first. It opens the app database and looks up the book whose id is stored in
 * the "app" preferences, making and seeding a first book when that lookup returns null. Book files
 * are opened on demand and their helpers cached by book id. getBook rereads the stored row on each
 * call, so pages see renames and move on when the current book is deleted.
 */
package bravevex.lonicera;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import bravevex.lonicera.data.DatabaseHelper;
import bravevex.lonicera.data.book.Book;
import bravevex.lonicera.data.book.BookDao;
import bravevex.lonicera.data.dao.BookInitializer;
import bravevex.lonicera.event.EventBus;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.preference.PreferenceStore;
import bravevex.lonicera.store.DataRepository;
import bravevex.lonicera.store.SettingsStore;
import bravevex.lonicera.util.DefaultCurrency;

/**
 * 应用入口：当前账本、数据库、设置与数据变化通知
 */
public class LoniceraApplication extends Application {
    /**
     * Key in the "app" preferences holding the current book's id; it is written when the first
     * book is made and whenever getBook falls back to another book.
     */
    private static final String KEY_CURRENT_BOOK = "currentBookId";
    private static LoniceraApplication instance;

    private final EventBus eventBus = new EventBus();
    /**
     * Helpers by book id, filled lazily by getDataDatabase, so each book file is opened through
     * one helper while the process lives; no entry is ever removed.
     */
    private final Map<String, DatabaseHelper> bookDatabases = new HashMap<>();
    private DatabaseHelper appDatabase;
    /**
     * Cached current book; getBook replaces it with the stored row each time it is called.
     */
    private Book book;

    public static LoniceraApplication getInstance() {
        return instance;
    }

    public static LoniceraApplication from(Context context) {
        return (LoniceraApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code reached from the rest of onCreate can already use
        // getInstance.
        instance = this;
        appDatabase = new DatabaseHelper(this, "lonicera.db", true);
        book = BookDao.get(getTempDatabase(), getAppPreferences().getString(KEY_CURRENT_BOOK, ""));
        // A null lookup means the stored id matches no book row, as on a first launch.
        if (book == null) {
            book = createFirstBook();
        }
    }

    /**
     * A local book in the locale's currency, seeded with the default accounts and categories.
     */
    private Book createFirstBook() {
        Book first = new Book();
        first.id = UUID.randomUUID().toString();
        first.name = getString(R.string.accountbook_default_name);
        first.currencyCode = DefaultCurrency.getCode(this);
        first.createTime = System.currentTimeMillis();
        first.modifyTime = first.createTime;
        // The book row goes into the app database first, then its own file is seeded, and only
        // then is its id saved as current.
        BookDao.insert(getTempDatabase(), first);
        BookInitializer.initialize(this, first, getDataDatabase(first.id));
        getAppPreferences().edit().putString(KEY_CURRENT_BOOK, first.id).apply();
        return first;
    }

    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("app", MODE_PRIVATE);
    }

    /**
     * The current book as stored now; when it was deleted, the oldest remaining book becomes current.
     */
    public Book getBook() {
        // book is non-null once onCreate has run; a missing row here means the book was deleted
        // after it was cached.
        Book stored = BookDao.get(getTempDatabase(), book.id);
        if (stored == null) {
            stored = BookDao.get(getTempDatabase(),
                    DatabaseUtils.stringForQuery(getTempDatabase(), "SELECT id FROM books ORDER BY create_time LIMIT 1", null));
            // Saving the fallback id makes the next launch open this same book.
            getAppPreferences().edit().putString(KEY_CURRENT_BOOK, stored.id).apply();
        }
        book = stored;
        return book;
    }

    /**
     * The file of the book with the id: its accounts, transactions, categories and the rest.
     */
    public SQLiteDatabase getDataDatabase(String bookId) {
        DatabaseHelper helper = bookDatabases.get(bookId);
        if (helper == null) {
            // For book id "abc" the file is "book_abc.db", kept apart from the app's
            // "lonicera.db".
            helper = new DatabaseHelper(this, "book_" + bookId + ".db", false);
            bookDatabases.put(bookId, helper);
        }
        return helper.getWritableDatabase();
    }

    /**
     * The current book's file.
     */
    public SQLiteDatabase getDatabase() {
        // Goes through getBook, so a deleted current book falls back before its file is opened.
        return getDataDatabase(getBook().id);
    }

    /**
     * The app's own file: books, members, sync times and messages.
     */
    public SQLiteDatabase getTempDatabase() {
        return appDatabase.getWritableDatabase();
    }

    /**
     * Returns the app database itself, not a separate cache file.
     */
    public SQLiteDatabase getCacheDatabase() {
        return getTempDatabase();
    }

    /**
     * Returns the writable app database, not the current book's file.
     */
    public SQLiteDatabase getReadableDatabase() {
        return getTempDatabase();
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public DataRepository getDataRepository() {
        // A new wrapper on each call, over the same "app" preferences file that holds
        // currentBookId.
        return new DataRepository(getAppPreferences());
    }

    /**
     * The current book's settings.
     */
    public SettingsStore getSettingsStore() {
        // Each book has its own preferences file, e.g. "book_abc" for id "abc", so switching books
        // also switches these settings.
        return new SettingsStore(getSharedPreferences("book_" + getBook().id, MODE_PRIVATE));
    }

    public PreferenceStore getPreferenceStore() {
        return new PreferenceStore(getSharedPreferences("user", MODE_PRIVATE));
    }
}
