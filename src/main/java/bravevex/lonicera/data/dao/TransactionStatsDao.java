/*
 * Totals matching transaction amounts into per-day or per-book-month buckets. Each public method
 * first lays out the bucket start times, then builds a filter through TransactionDao.filter plus
 * an optional account. It hands both to sums, which reads each matching row once and adds its
 * amount to the last bucket starting at or before the row. BudgetDao also calls sums, with a
 * single bucket.
 */
package bravevex.lonicera.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import bravevex.lonicera.model.Account;
import bravevex.lonicera.model.DailyExpense;
import bravevex.lonicera.model.MonthlyExpense;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.model.TransactionType;
import bravevex.lonicera.util.DateUtils;

/**
 * 按日、按账本月汇总的收支
 */
public class TransactionStatsDao {

    /**
     * One entry for each day from start to end (milliseconds, both included), 0 for days without
     * any; expenses count negative.
     *
     * @param accountId  -1 for every account
     * @param categoryId -1 for every category
     */
    public static List<DailyExpense> getDailyExpenses(SQLiteDatabase db, TransactionType type, long accountId, long start,
                                                      long end, long categoryId, boolean includeSubCategories,
                                                      boolean includeTransfers) {
        List<Long> starts = new ArrayList<>();
        List<DailyExpense> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Steps one calendar day at a time from start, keeping its time of day; an inclusive span
        // of three days gives three entries.
        for (calendar.setTimeInMillis(start); calendar.getTimeInMillis() <= end; calendar.add(Calendar.DAY_OF_MONTH, 1)) {
            starts.add(calendar.getTimeInMillis());
            DailyExpense expense = new DailyExpense();
            // Stores only the day of the month, so entries spanning a month end read, for example,
            // 30, 31, 1.
            expense.day = calendar.get(Calendar.DAY_OF_MONTH);
            list.add(expense);
        }
        // The filter covers the whole span from start to end, and sums returns one value per start
        // in the same order, so index i matches list entry i.
        double[] sums = sums(db, filter(type, accountId, start, end, categoryId, includeSubCategories, includeTransfers), starts);
        for (int i = 0; i < sums.length; i++) {
            list.get(i).amount = sums[i];
        }
        return list;
    }

    /**
     * One entry for each book month from start to end (milliseconds, both included), 0 for months
     * without any; expenses count negative.
     *
     * @param start the first moment of a book month
     */
    public static List<MonthlyExpense> getMonthlyExpenses(SQLiteDatabase db, TransactionType type, long accountId,
                                                          long start, long end, int monthStartDay, long categoryId,
                                                          boolean includeSubCategories, boolean includeTransfers) {
        List<Long> starts = new ArrayList<>();
        List<MonthlyExpense> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Each pass moves to monthStartDay of its calendar month. If that day exceeds the month's
        // length, the lenient Calendar rolls the date forward into the next month.
        for (calendar.setTimeInMillis(start); calendar.getTimeInMillis() <= end; calendar.add(Calendar.MONTH, 1)) {
            calendar.set(Calendar.DAY_OF_MONTH, monthStartDay);
            starts.add(calendar.getTimeInMillis());
            MonthlyExpense expense = new MonthlyExpense();
            expense.month = DateUtils.getMonth(calendar.getTimeInMillis());
            list.add(expense);
        }
        double[] sums = sums(db, filter(type, accountId, start, end, categoryId, includeSubCategories, includeTransfers), starts);
        for (int i = 0; i < sums.length; i++) {
            list.get(i).amount = sums[i];
        }
        return list;
    }

    private static TransactionFilter filter(TransactionType type, long accountId, long start, long end, long categoryId,
                                            boolean includeSubCategories, boolean includeTransfers) {
        TransactionFilter filter = TransactionDao.filter(type, start, end, categoryId, includeSubCategories, includeTransfers);
        // Only a positive id adds an account term; the Account built here carries just the id that
        // where binds.
        if (accountId > 0) {
            Account account = new Account();
            account.accountId = accountId;
            filter.accounts = Collections.singletonList(account);
        }
        return filter;
    }

    /**
     * The sums of the matching amounts in the spans that begin at starts (ascending milliseconds),
     * each running to the next; expenses count negative.
     */
    static double[] sums(SQLiteDatabase db, TransactionFilter filter, List<Long> starts) {
        // The EXPENSE code goes in first because the CASE placeholder precedes the WHERE clause;
        // where appends the remaining values after it.
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(TransactionType.EXPENSE.code));
        Cursor c = db.rawQuery("SELECT t.time, CASE WHEN t.type = ? THEN -t.amount ELSE t.amount END FROM transactions t WHERE "
                + TransactionDao.where(filter, args), args.toArray(new String[0]));
        double[] sums = new double[starts.size()];
        try {
            while (c.moveToNext()) {
                long time = c.getLong(0) * 1000;
                // Walks back from the last start to the latest start not after the row's time.
                // With starts 0, 1000 and 2000, a row at 1500 lands in bucket 1. A row before the
                // first start is dropped, and any row after the last start goes to the last
                // bucket.
                int i = starts.size() - 1;
                while (i >= 0 && starts.get(i) > time) {
                    i--;
                }
                if (i >= 0) {
                    // Expense amounts were negated in SQL, so an expense of 12 subtracts 12 from
                    // its bucket.
                    sums[i] += c.getDouble(1);
                }
            }
        } finally {
            c.close();
        }
        return sums;
    }
}
