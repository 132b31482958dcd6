/*
 * Checks which Fixtures transactions TransactionDao.query returns for each filter field, comparing
 * ids in the order the query yields them, newest first. Every filter goes through ids(), which
 * also checks that TransactionDao.count agrees with the query's size, so each case covers both
 * methods.
 */
package bravevex.lonicera.data.dao;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import bravevex.lonicera.Fixtures;
import bravevex.lonicera.model.Account;
import bravevex.lonicera.model.Transaction;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.model.TransactionType;

import static org.junit.Assert.assertEquals;

/**
 * The rules by which TransactionDao matches a filter.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionFilterTest {
    private SQLiteDatabase db;

    @Before
    public void addTransactions() {
        // Each test starts from the fixture transactions in a database returned by Fixtures.
        db = Fixtures.addTransactions();
    }

    private List<Long> ids(TransactionFilter filter) {
        List<Long> ids = new ArrayList<>();
        for (Transaction t : TransactionDao.query(db, filter)) {
            ids.add(t.id);
        }
        assertEquals(ids.size(), TransactionDao.count(db, filter));
        return ids;
    }

    /**
     * An account carrying only an id, which is all the filter's account list needs here.
     */
    private static Account account(long id) {
        Account account = new Account();
        account.accountId = id;
        return account;
    }

    @Test
    public void typeAndTransfers() {
        TransactionFilter filter = new TransactionFilter();
        filter.type = TransactionType.EXPENSE;
        // An expense filter gives 5, 2 and 1. Excluding transfers removes only 4, so among the
        // fixtures 4 alone is a transfer.
        assertEquals(Arrays.asList(5L, 2L, 1L), ids(filter));
        filter = new TransactionFilter();
        filter.includeTransfers = false;
        assertEquals(Arrays.asList(5L, 3L, 2L, 1L), ids(filter));
    }

    @Test
    public void timeSpans() {
        TransactionFilter filter = new TransactionFilter();
        filter.startTime = Fixtures.seconds(2024, Calendar.JANUARY, 20) * 1000;
        filter.endTime = Fixtures.seconds(2024, Calendar.FEBRUARY, 1) * 1000;
        // The span runs from the start of January 20 to the start of February 1, in milliseconds,
        // and holds 3 and 2.
        assertEquals(Arrays.asList(3L, 2L), ids(filter));

        filter = new TransactionFilter();
        filter.year = 2024;
        // Year, month and day narrow the result step by step. Transaction 5 falls outside 2024.
        assertEquals(Arrays.asList(4L, 3L, 2L, 1L), ids(filter));
        filter.month = Calendar.JANUARY;
        assertEquals(Arrays.asList(2L, 1L), ids(filter));
        filter.day = 10;
        assertEquals(Arrays.asList(1L), ids(filter));
    }

    @Test
    public void categoriesWithAndWithoutSubCategories() {
        TransactionFilter filter = new TransactionFilter();
        filter.addCategoryId(1);
        // Category 1 alone matches only 1. Adding sub-categories brings in 2, so 2's category sits
        // under 1. Adding category 6 brings in 3.
        assertEquals(Arrays.asList(1L), ids(filter));
        filter.includeSubCategories = true;
        assertEquals(Arrays.asList(2L, 1L), ids(filter));
        filter.addCategoryId(6);
        assertEquals(Arrays.asList(3L, 2L, 1L), ids(filter));
    }

    @Test
    public void accountsOnBothSidesOrTheBaseOnly() {
        TransactionFilter filter = new TransactionFilter();
        filter.accounts = Arrays.asList(account(2));
        // Account 2 on either side matches 4, 3 and 2. Scope.BASE keeps only 3 and 2, dropping 4,
        // where account 2 is on the other side.
        assertEquals(Arrays.asList(4L, 3L, 2L), ids(filter));
        filter.scope = TransactionFilter.Scope.BASE;
        assertEquals(Arrays.asList(3L, 2L), ids(filter));
    }
}
