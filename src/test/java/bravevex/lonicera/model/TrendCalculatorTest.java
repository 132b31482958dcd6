/*
 * Checks TrendCalculator's per-period income, expense, surplus and running balance for account
 * groups, using Fixtures' data plus a card account. trend() flattens one period and the
 * calculator's totals into a single string, so each case fits one assertion.
 */
package bravevex.lonicera.model;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import bravevex.lonicera.Fixtures;

import static org.junit.Assert.assertEquals;

/**
 * Fixtures' transactions, Cash starting at 100, a credit card's expense of 25 on 2023-12-28 repaid on 2024-01-15.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendCalculatorTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = Fixtures.addTransactions();
        db.execSQL("UPDATE accounts SET amount = 100 WHERE id = 1");
        db.execSQL("INSERT INTO accounts (id, name, type) VALUES (3, 'Visa', 3)");
        Fixtures.add(db, 6, TransactionType.EXPENSE, 25, 1, 3, 0, Fixtures.seconds(2023, Calendar.DECEMBER, 28), 0, null);
        Fixtures.add(db, 7, TransactionType.TRANSFER, 25, 0, 2, 3, Fixtures.seconds(2024, Calendar.JANUARY, 15), 0, null);
    }

    /**
     * Income, expense, surplus and balance of the period at the index, the balance at the end and the account count.
     */
    private String trend(AccountGroupType type, DateMode mode, int year, int month, int index) {
        // Builds the trend for a year, or a month with a year, and reads one period from it by
        // index.
        TrendCalculator trend = TrendCalculator.calculate(db, new AccountGroup(type), mode, year, month);
        TrendItem i = trend.getItems(null, mode).get(index);
        return i.income + " " + i.expense + " " + i.surplus + " " + i.balance + " " + trend.balance + " " + trend.getAccounts().size();
    }

    @Test
    public void transfersWithinTheGroupCancelAndBalancesCarryAcrossPeriodsAndYears() {
        // In the 2024 year view of net assets, period 0 shows an expense of -40 and a balance of
        // 35, and period 1 shows income of 100 and a balance of 35 + 100 = 135, which is the
        // overall balance. The card repayment appears in neither income nor expense because both
        // of its accounts are in the group.
        assertEquals("0.0 -40.0 -40.0 35.0 135.0 3", trend(AccountGroupType.NET_ASSETS, DateMode.YEAR, 2024, 0, 0));
        assertEquals("100.0 0.0 100.0 135.0 135.0 3", trend(AccountGroupType.NET_ASSETS, DateMode.YEAR, 2024, 0, 1));
        // Assets alone count 2 accounts and see the repayment leaving as expense: -40 - 25 = -65.
        assertEquals("0.0 -65.0 -65.0 35.0 135.0 2", trend(AccountGroupType.ASSETS, DateMode.YEAR, 2024, 0, 0));
        // Debt sees the same 25 as income, which lifts the card from the -25 carried over from
        // 2023 to 0.
        assertEquals("25.0 0.0 25.0 0.0 0.0 1", trend(AccountGroupType.DEBT, DateMode.YEAR, 2024, 0, 0));
        // In the December 2023 month view, index 27 is the 28th, the day of the card expense.
        assertEquals("0.0 -25.0 -25.0 -25.0 -25.0 1", trend(AccountGroupType.DEBT, DateMode.MONTH, 2023, Calendar.DECEMBER, 27));
    }
}
