/*
 * Checks StatPeriod's bounds and names, and the StatData that StatConfig builds for each StatType
 * over Fixtures' transactions plus a few added ones. The first test sets the period rules: each
 * period ends where the next begins, and a config compares with the period before. The second
 * traces amounts, totals, change ratios and chart layout for this month, this year and all time.
 */
package bravevex.lonicera.stat;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import bravevex.lonicera.Fixtures;
import bravevex.lonicera.model.DateRange;
import bravevex.lonicera.model.TransactionType;
import bravevex.lonicera.stat.config.StatConfig;
import bravevex.lonicera.stat.config.StatPeriod;
import bravevex.lonicera.stat.config.StatType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class StatConfigTest {
    /**
     * Offset 0 is the current month; the year case below uses -2 for two years back.
     */
    private static final StatPeriod THIS_MONTH = new StatPeriod(DateRange.THIS_MONTH, 0);

    @Test
    public void periodsEndWhereTheNextBeginsAndCompareWithThePreviousOne() {
        // This month's compare period is last month. It ends at this month's start and begins one
        // month earlier.
        StatPeriod last = new StatConfig(StatType.EXPENSE, THIS_MONTH).getComparePeriod();
        Calendar start = DateRange.THIS_MONTH.getStart();
        assertEquals(start, last.getEnd());
        start.add(Calendar.MONTH, -1);
        assertEquals(start, last.getStart());
        assertEquals("Last month", last.getName(RuntimeEnvironment.getApplication()));

        StatPeriod year = new StatPeriod(DateRange.THIS_YEAR, -2);
        int first = Calendar.getInstance().get(Calendar.YEAR) - 2;
        assertEquals(Calendar.JANUARY, year.getStart().get(Calendar.MONTH));
        assertEquals(String.valueOf(first), year.getName(RuntimeEnvironment.getApplication()));
        // ALL has no period before it, so its previous one reads as no comparison.
        assertEquals("No comparison", StatPeriod.ALL.getPrevious().getName(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void sumsByCategoryAndDayWithExpensesNegativeAndTheirChangeReversed() {
        SQLiteDatabase db = Fixtures.addTransactions();
        // Transaction 5 is removed, then expenses are added on days 2 and 3 of this month and day
        // 5 of last month, plus income on day 2.
        db.execSQL("DELETE FROM transactions WHERE id = 5");
        Fixtures.add(db, 10, TransactionType.EXPENSE, 30, 1, 1, 0, Fixtures.day(0, 2), 0, null);
        Fixtures.add(db, 11, TransactionType.EXPENSE, 5, 1, 1, 0, Fixtures.day(0, 2), 0, null);
        Fixtures.add(db, 12, TransactionType.EXPENSE, 1, 0, 1, 0, Fixtures.day(0, 3), 0, null);
        Fixtures.add(db, 13, TransactionType.EXPENSE, 44, 1, 1, 0, Fixtures.day(-1, 5), 0, null);
        Fixtures.add(db, 14, TransactionType.INCOME, 100, 6, 2, 0, Fixtures.day(0, 2), 0, null);

        StatData data = new StatConfig(StatType.EXPENSE, THIS_MONTH).createStatData();
        List<StatItem> items = data.getItems();
        // Food gathers 30 + 5 = 35 and Uncategorized gets 1. Expenses count as negative, so Food
        // is -35 and the total is -36.
        assertEquals(Arrays.asList("Food", "Uncategorized"), Arrays.asList(items.get(0).getName(), items.get(1).getName()));
        assertEquals(-35, items.get(0).getAmount(), 0);
        assertEquals(-44, items.get(0).getCompareAmount(), 0);
        assertEquals(-36, data.getTotal(), 0);
        assertEquals(-44, data.getCompareTotal(), 0);
        // The ratio is (total - compare) / |compare|, with the sign reversed for expenses.
        // Spending -36 against -44 gives 8/44, reported as -8/44.
        assertEquals(-8 / 44.0, data.getChangeRatio(), 1e-9);
        assertEquals(ChartType.LINE, data.getChartType());
        // A month view is a line chart with one label per day, starting at "1". Index 1 is day 2,
        // and it holds Food's 35 as a positive value.
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), data.getLabels().size());
        assertEquals("2", data.getLabels().get(1));
        assertEquals(35, data.getLines().get(0)[1], 0);

        data = new StatConfig(StatType.SURPLUS, THIS_MONTH).createStatData();
        // Surplus is 100 - 36 = 64. Against last month's -44, (64 + 44) / 44 is not reversed.
        assertEquals(64, data.getTotal(), 0);
        assertEquals((64 + 44) / 44.0, data.getChangeRatio(), 1e-9);

        data = new StatConfig(StatType.INCOME, new StatPeriod(DateRange.THIS_YEAR, 0)).createStatData();
        // A year view is a bar chart with 12 monthly labels, and this month's slot holds the
        // income of 100.
        assertEquals(ChartType.BAR, data.getChartType());
        assertEquals(12, data.getLabels().size());
        assertEquals(100, data.getLines().get(0)[Calendar.getInstance().get(Calendar.MONTH)], 0);

        data = new StatConfig(StatType.TRANSFER, StatPeriod.ALL).createStatData();
        // All time has nothing to compare with, so the change ratio is 0. The transfer total of 50
        // comes from Fixtures' transfers.
        assertFalse(data.hasCompare());
        assertEquals(50, data.getTotal(), 0);
        assertEquals(0, data.getChangeRatio(), 0);
    }
}
