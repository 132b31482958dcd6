/*
 * Reads, counts, sums and deletes rows of the transactions table. Most methods are driven by a
 * TransactionFilter: where turns it into a WHERE clause over alias t plus a matching list of bind
 * values. count, delete, query and TransactionStatsDao.sums all splice that clause into their own
 * SQL. Rows store times in seconds while filters and spans use milliseconds, so values are divided
 * or multiplied by 1000 at this boundary.
 */
package bravevex.lonicera.data.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import bravevex.lonicera.model.AmountSummary;
import bravevex.lonicera.model.Currency;
import bravevex.lonicera.model.DateRange;
import bravevex.lonicera.model.Transaction;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.model.TransactionType;

/**
 * 交易记录的读写
 */
public class TransactionDao {

    /**
     * One more than the largest id in use, 1 for an empty table.
     */
    public static long nextId(SQLiteDatabase db) {
        // Derived from the current maximum, so the value holds only until the next insert; two
        // reads with no insert between them return the same id.
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(id), 0) + 1 FROM transactions", null);
    }

    /**
     * The time of the earliest transaction in milliseconds, 0 when there is none.
     */
    public static long getFirstTime(SQLiteDatabase db) {
        // MIN is taken in seconds and then scaled to milliseconds; an empty table gives 0 × 1000 =
        // 0.
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MIN(time), 0) * 1000 FROM transactions", null);
    }

    public static int getCount(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "transactions");
    }

    /**
     * Sum of the amounts of one type at any time.
     */
    public static double sum(SQLiteDatabase db, TransactionType type) {
        // The full long range makes both bounds true for any stored time, so every row of the type
        // counts.
        return sum(db, type, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /**
     * Sum of the amounts of one type with start <= time < end (seconds).
     */
    public static double sum(SQLiteDatabase db, TransactionType type, long start, long end) {
        // The bounds here are in seconds, unlike the millisecond filters, and end is exclusive.
        Cursor c = db.rawQuery("SELECT IFNULL(SUM(amount), 0) FROM transactions WHERE type = ? AND time >= ? AND time < ?",
                new String[]{String.valueOf(type.code), String.valueOf(start), String.valueOf(end)});
        try {
            c.moveToFirst();
            return c.getDouble(0);
        } finally {
            c.close();
        }
    }

    /**
     * This month's income, expense and surplus. The book keeps its amounts in one currency, the
     * one given.
     */
    public static AmountSummary getSummary(SQLiteDatabase db, Currency currency) {
        // The month's bounds are converted from milliseconds to seconds; because sum excludes end,
        // a row exactly at the end instant is left out.
        long start = DateRange.THIS_MONTH.getStart().getTimeInMillis() / 1000;
        long end = DateRange.THIS_MONTH.getEnd().getTimeInMillis() / 1000;
        AmountSummary summary = new AmountSummary();
        summary.income = sum(db, TransactionType.INCOME, start, end);
        summary.expense = sum(db, TransactionType.EXPENSE, start, end);
        // Both sums come back positive, so surplus is a plain difference: income 500 and expense
        // 320 give 180.
        summary.surplus = summary.income - summary.expense;
        return summary;
    }

    /**
     * The WHERE clause for the filter over table t, its values added to args.
     */
    static String where(TransactionFilter filter, List<String> args) {
        List<String> terms = new ArrayList<>();
        if (filter.type != null) {
            terms.add("t.type = ?");
            args.add(String.valueOf(filter.type.code));
        }
        // This term is added independently of the type term, so when both are present both must
        // hold.
        if (!filter.includeTransfers) {
            terms.add("t.type <> ?");
            args.add(String.valueOf(TransactionType.TRANSFER.code));
        }
        if (filter.accounts != null && !filter.accounts.isEmpty()) {
            // Builds one placeholder per account; three accounts give "?,?,?".
            String marks = TextUtils.join(",", Collections.nCopies(filter.accounts.size(), "?"));
            terms.add(filter.scope == TransactionFilter.Scope.BASE ? "t.account_id IN (" + marks + ")"
                    : "(t.account_id IN (" + marks + ") OR t.to_account_id IN (" + marks + "))");
            // Ids are appended once for BASE and twice otherwise, because the wider term repeats
            // the marks for to_account_id. Accounts 4 and 7 with a non-BASE scope give the values
            // 4, 7, 4, 7.
            for (int side = filter.scope == TransactionFilter.Scope.BASE ? 1 : 2; side > 0; side--) {
                for (int i = 0; i < filter.accounts.size(); i++) {
                    args.add(String.valueOf(filter.accounts.get(i).accountId));
                }
            }
        }
        // With sub-categories the marks appear twice, once for ids and once for parent_id, so the
        // ids are appended twice. Only direct children are reached through parent_id.
        if (!filter.categoryIds.isEmpty()) {
            String marks = TextUtils.join(",", Collections.nCopies(filter.categoryIds.size(), "?"));
            terms.add(filter.includeSubCategories
                    ? "t.category_id IN (SELECT id FROM categories WHERE id IN (" + marks + ") OR parent_id IN (" + marks + "))"
                    : "t.category_id IN (" + marks + ")");
            for (int side = filter.includeSubCategories ? 2 : 1; side > 0; side--) {
                for (long id : filter.categoryIds) {
                    args.add(String.valueOf(id));
                }
            }
        }
        // A value of zero or below means no bound. Milliseconds are truncated to whole seconds, so
        // 1500 becomes 1; unlike addSpan, the endTime bound below is inclusive.
        if (filter.startTime > 0) {
            terms.add("t.time >= ?");
            args.add(String.valueOf(filter.startTime / 1000));
        }
        if (filter.endTime > 0) {
            terms.add("t.time <= ?");
            args.add(String.valueOf(filter.endTime / 1000));
        }
        // year, month and day narrow the span to one year, month or day. A negative month selects
        // the whole year; otherwise a negative day selects the month; otherwise the single day is
        // used. With month 2 and day -1, the span runs from the 1st of month 2 to the 1st of month
        // 3.
        if (filter.year >= 0) {
            Calendar start = Calendar.getInstance();
            // clear zeroes the time fields, so the span starts at midnight of the first day.
            start.clear();
            start.set(filter.year, Math.max(filter.month, 0), Math.max(filter.day, 1));
            Calendar end = (Calendar) start.clone();
            end.add(filter.month < 0 ? Calendar.YEAR : filter.day < 0 ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
            addSpan(terms, args, start, end);
        }
        // A dateRange span is added as a separate term, so when year is also set both spans must
        // hold.
        if (filter.dateRange != null) {
            addSpan(terms, args, filter.dateRange.getStart(), filter.dateRange.getEnd());
        }
        // An empty filter yields "1", a condition true for every row, so callers can always append
        // it after WHERE.
        return terms.isEmpty() ? "1" : TextUtils.join(" AND ", terms);
    }

    /**
     * start <= time < end.
     */
    private static void addSpan(List<String> terms, List<String> args, Calendar start, Calendar end) {
        // Start is included and end excluded, so consecutive spans never count the same row twice.
        terms.add("t.time >= ? AND t.time < ?");
        args.add(String.valueOf(start.getTimeInMillis() / 1000));
        args.add(String.valueOf(end.getTimeInMillis() / 1000));
    }

    public static int count(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "transactions");
    }

    public static int count(SQLiteDatabase db, TransactionFilter filter) {
        List<String> args = new ArrayList<>();
        // args is filled by where before toArray, so the values match the placeholders in the
        // finished SQL.
        String sql = "SELECT COUNT(*) FROM transactions t WHERE " + where(filter, args);
        return (int) DatabaseUtils.longForQuery(db, sql, args.toArray(new String[0]));
    }

    /**
     * Deletes the matching transactions and their tags.
     */
    public static void delete(SQLiteDatabase db, TransactionFilter filter) {
        List<String> args = new ArrayList<>();
        // The same id subquery and values are used for both statements. Tags are deleted first,
        // because once the transactions are gone the subquery matches nothing.
        String ids = "SELECT t.id FROM transactions t WHERE " + where(filter, args);
        String[] values = args.toArray(new String[0]);
        // Both deletes commit together or roll back together.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM transaction_tags WHERE transaction_id IN (" + ids + ")", values);
            db.execSQL("DELETE FROM transactions WHERE id IN (" + ids + ")", values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The matching transactions in the filter's order, with their category, merchant and account
     * names.
     */
    public static List<Transaction> query(SQLiteDatabase db, TransactionFilter filter) {
        List<String> args = new ArrayList<>();
        String order;
        // Any order not listed, the default included, falls to newest first. Ties on time are
        // broken by id so that the order is stable.
        switch (filter.sortOrder) {
            case DATE_ASC:
                order = "t.time ASC, t.id ASC";
                break;
            case AMOUNT_DESC:
                order = "t.amount DESC, t.time DESC";
                break;
            case AMOUNT_ASC:
                order = "t.amount ASC, t.time DESC";
                break;
            default:
                order = "t.time DESC, t.id DESC";
        }
        // Columns are read by index below, 0 to 14. The LEFT JOINs keep rows with no category,
        // merchant or account, and give them null names.
        Cursor c = db.rawQuery("SELECT t.id, t.type, t.amount, t.transfer_amount, t.account_id, t.to_account_id, t.category_id,"
                + " t.merchant_id, t.note, t.time, t.create_time, t.recurrence_id, c.name, m.name, a.name FROM transactions t"
                + " LEFT JOIN categories c ON c.id = t.category_id LEFT JOIN merchants m ON m.id = t.merchant_id"
                + " LEFT JOIN accounts a ON a.id = t.account_id WHERE " + where(filter, args) + " ORDER BY " + order,
                args.toArray(new String[0]));
        List<Transaction> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                Transaction t = new Transaction();
                t.id = c.getLong(0);
                t.type = TransactionType.fromCode(c.getInt(1));
                t.amount = c.getDouble(2);
                // isNull keeps a missing transfer amount as null rather than reading it as 0.
                t.transferAmount = c.isNull(3) ? null : c.getDouble(3);
                t.accountId = c.getLong(4);
                t.toAccountId = c.getLong(5);
                t.categoryId = c.getLong(6);
                t.merchantId = c.getLong(7);
                t.note = c.getString(8);
                t.time = c.getInt(9);
                t.createTime = c.getInt(10);
                t.recurrenceId = c.getLong(11);
                t.categoryName = c.getString(12);
                t.merchantName = c.getString(13);
                t.accountName = c.getString(14);
                list.add(t);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Transactions of one type between start and end (milliseconds, both included) in a category
     * (-1 for every category) and, with includeSubCategories, its sub-categories.
     */
    static TransactionFilter filter(TransactionType type, long start, long end, long categoryId,
                                    boolean includeSubCategories, boolean includeTransfers) {
        TransactionFilter filter = new TransactionFilter();
        filter.type = type;
        // Start and end stay in milliseconds here; where divides them by 1000 and treats end as
        // inclusive.
        filter.startTime = start;
        filter.endTime = end;
        // Only ids above 0 add a category term, so -1 or 0 means every category.
        if (categoryId > 0) {
            filter.addCategoryId(categoryId);
        }
        filter.includeSubCategories = includeSubCategories;
        filter.includeTransfers = includeTransfers;
        return filter;
    }

    /**
     * The largest expenses between start and end (milliseconds, both included), at most limit.
     *
     * @param categoryId -1 for every category
     */
    public static List<Transaction> getTransactions(SQLiteDatabase db, long start, long end, long categoryId,
                                                    boolean includeSubCategories, boolean includeTransfers, int limit) {
        TransactionFilter filter = filter(TransactionType.EXPENSE, start, end, categoryId, includeSubCategories,
                includeTransfers);
        filter.sortOrder = TransactionFilter.SortOrder.AMOUNT_DESC;
        List<Transaction> list = query(db, filter);
        // All matching rows are loaded before the list is cut to limit. A limit above the list
        // size returns the whole list; a negative limit makes subList throw.
        return list.subList(0, Math.min(limit, list.size()));
    }
}
