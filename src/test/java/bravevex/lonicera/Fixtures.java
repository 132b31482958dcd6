package bravevex.lonicera;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import bravevex.lonicera.model.DateRange;
import bravevex.lonicera.model.TransactionType;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Transactions in the first book. Seeded ids: accounts 1 Cash, 2 Debit card; categories 1 Food
 * ... 5 Entertainment (expense), 6 Salary, 7 Bonus (income). Added: category 8 Snacks under Food,
 * merchant 1 Deli, and
 * <pre>
 * id type     amount category account      time
 * 1  expense  10     Food     Cash         2024-01-10, merchant Deli
 * 2  expense  30     Snacks   Debit card   2024-01-20, note "chips, salted"
 * 3  income   100    Salary   Debit card   2024-02-01
 * 4  transfer 50     -        Cash->Debit  2024-02-05
 * 5  expense  20     Transport Cash        now
 * </pre>
 */
public class Fixtures {

    public static long seconds(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 12, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Seconds at noon of the day in the month offset months from this one.
     */
    public static long day(int offset, int day) {
        Calendar calendar = DateRange.THIS_MONTH.getStart();
        calendar.add(Calendar.MONTH, offset);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return calendar.getTimeInMillis() / 1000;
    }

    public static void add(SQLiteDatabase db, long id, TransactionType type, double amount, long category, long account,
                            long toAccount, long time, long merchant, String note) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type.code);
        values.put("amount", amount);
        values.put("category_id", category);
        values.put("account_id", account);
        values.put("to_account_id", toAccount);
        values.put("merchant_id", merchant);
        values.put("note", note);
        values.put("time", time);
        values.put("create_time", time);
        db.insertOrThrow("transactions", null, values);
    }

    public static SQLiteDatabase addTransactions() {
        SQLiteDatabase db = LoniceraApplication.getInstance().getDatabase();
        db.execSQL("INSERT INTO categories (id, name, type, parent_id) VALUES (8, 'Snacks', 0, 1)");
        db.execSQL("INSERT INTO merchants (id, name) VALUES (1, 'Deli')");
        add(db, 1, TransactionType.EXPENSE, 10, 1, 1, 0, seconds(2024, Calendar.JANUARY, 10), 1, null);
        add(db, 2, TransactionType.EXPENSE, 30, 8, 2, 0, seconds(2024, Calendar.JANUARY, 20), 0, "chips, salted");
        add(db, 3, TransactionType.INCOME, 100, 6, 2, 0, seconds(2024, Calendar.FEBRUARY, 1), 0, null);
        add(db, 4, TransactionType.TRANSFER, 50, 0, 1, 2, seconds(2024, Calendar.FEBRUARY, 5), 0, null);
        add(db, 5, TransactionType.EXPENSE, 20, 2, 1, 0, System.currentTimeMillis() / 1000, 0, null);
        return db;
    }

    /**
     * Runs the main looper, then gives background work 10 ms.
     */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /**
     * Runs the main looper until the toast shows, while work goes on in the background.
     */
    public static void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until the view shows the text while work goes on in the background.
     */
    public static void await(View root, int id, String expected) throws InterruptedException {
        for (int i = 0; i < 500 && (root.findViewById(id) == null || !expected.equals(text(root, id))); i++) {
            idle();
        }
        assertEquals(expected, text(root, id));
    }
}
