/*
 * Checks how Recurrence computes its next run from its start time, cycle and executed count, when
 * it counts as finished, and how generateRecord writes the next transaction into the database and
 * updates its own state. Recurrence holds times in seconds, while getNextTime returns
 * milliseconds, hence the * 1000L in the assertions.
 */
package bravevex.lonicera.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

import bravevex.lonicera.LoniceraApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecurrenceTest {

    /**
     * Gives a date at 10:30 local time in epoch seconds. clear drops the current seconds and
     * milliseconds, so two calls for the same day are equal.
     */
    private static int seconds(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 10, 30);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    /**
     * A maxCount of 10 leaves room for the executed counts used below.
     */
    private static Recurrence recurrence(Recurrence.Cycle cycle, int time, int executed) {
        Recurrence r = new Recurrence();
        r.cycle = cycle;
        r.time = time;
        r.maxCount = 10;
        r.executedCount = executed;
        return r;
    }

    private static long next(Recurrence.Cycle cycle, int time, int executed) {
        return recurrence(cycle, time, executed).getNextTime();
    }

    @Test
    public void nextTimeClampsMonthEnds() {
        int jan31 = seconds(2024, Calendar.JANUARY, 31);
        // With nothing executed, the next time is the start itself. The nth run is n cycles after
        // the start, not after the previous run, so Jan 31 gives Feb 29 and then Mar 31 rather
        // than Mar 29.
        assertEquals(jan31 * 1000L, next(Recurrence.Cycle.MONTH, jan31, 0));
        assertEquals(seconds(2024, Calendar.FEBRUARY, 29) * 1000L, next(Recurrence.Cycle.MONTH, jan31, 1));
        assertEquals(seconds(2024, Calendar.MARCH, 31) * 1000L, next(Recurrence.Cycle.MONTH, jan31, 2));
        assertEquals(seconds(2024, Calendar.APRIL, 15) * 1000L, next(Recurrence.Cycle.MONTH, seconds(2024, Calendar.JANUARY, 15), 3));
        int feb29 = seconds(2024, Calendar.FEBRUARY, 29);
        // Feb 29 plus one year clamps to Feb 28 in 2025, and four years later lands on Feb 29
        // again in the leap year 2028.
        assertEquals(seconds(2025, Calendar.FEBRUARY, 28) * 1000L, next(Recurrence.Cycle.YEAR, feb29, 1));
        assertEquals(seconds(2028, Calendar.FEBRUARY, 29) * 1000L, next(Recurrence.Cycle.YEAR, feb29, 4));
        // Day and week cycles step across the leap day: 3 days later is Mar 3, and 2 weeks later
        // is Mar 14.
        assertEquals(seconds(2024, Calendar.MARCH, 3) * 1000L, next(Recurrence.Cycle.DAY, feb29, 3));
        assertEquals(seconds(2024, Calendar.MARCH, 14) * 1000L, next(Recurrence.Cycle.WEEK, feb29, 2));
    }

    @Test
    public void finishedRecurrencesHaveNoNextTime() {
        // Ten of ten runs executed makes it finished, and the next time is then -1. A maxCount of
        // 0 also counts as finished with nothing executed.
        Recurrence r = recurrence(Recurrence.Cycle.DAY, seconds(2024, Calendar.MAY, 1), 10);
        assertTrue(r.isFinished());
        assertEquals(-1, r.getNextTime());
        r.executedCount = 0;
        r.maxCount = 0;
        assertTrue(r.isFinished());
        // Code 3 names the monthly cycle.
        assertEquals("Monthly", Recurrence.Cycle.fromCode(3).getName(LoniceraApplication.getInstance()));
    }

    @Test
    public void generateRecordMakesTheNextTransaction() {
        SQLiteDatabase db = LoniceraApplication.getInstance().getDatabase();
        // With transaction 41 present, the next row inserted gets id 42, which the assertions
        // expect.
        db.execSQL("INSERT INTO transactions (id, type, amount, time, create_time) VALUES (41, 0, 1, 0, 0)");
        // Tags 7 and 3 are stored against 900, the recurrence's id, and the generated transaction
        // copies them in that order.
        for (long tag : new long[]{7, 3}) {
            ContentValues values = new ContentValues();
            values.put("transaction_id", 900);
            values.put("tag_id", tag);
            db.insert("transaction_tags", null, values);
        }
        int start = seconds(2024, Calendar.JANUARY, 31);
        Recurrence r = recurrence(Recurrence.Cycle.MONTH, start, 1);
        r.id = 900;
        r.type = TransactionType.TRANSFER;
        r.fixedAmount = true;
        r.fixedTransferAmount = 88;
        // The new transaction's id is appended to this list after a comma.
        r.generatedIds = "40";

        // The second run is due Feb 29 at 10:30. At Feb 28 at 10:30 it isn't due yet, so nothing
        // is made.
        assertNull(r.generateRecord(db, seconds(2024, Calendar.FEBRUARY, 28) * 1000L));
        Transaction t = r.generateRecord(db, System.currentTimeMillis());

        assertEquals(Transaction.class, t.getClass());
        assertEquals(42, t.id);
        assertEquals(900, t.recurrenceId);
        // The time is the scheduled run, not the moment of the call.
        assertEquals(seconds(2024, Calendar.FEBRUARY, 29), t.time);
        assertEquals(88.0, t.transferAmount, 0);
        assertEquals(Arrays.asList(7L, 3L), t.tags);
        assertEquals(2, r.executedCount);
        assertEquals("40,42", r.generatedIds);

        // Without fixedAmount the transfer amount is left null. The third run, due Mar 31 2024, is
        // already past.
        r.fixedAmount = false;
        assertNull(r.generateRecord(db, System.currentTimeMillis()).transferAmount);
    }
}
