/*
 * Reads budgets by id or by book month and category, sums budget amounts over a span, and deletes
 * budgets by id. Both lookups go through the private get. It joins in the category name, then asks
 * TransactionStatsDao.sums for the expenses between the budget's own start and end times to fill
 * in the used and left amounts.
 */
package bravevex.lonicera.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;

import bravevex.lonicera.model.Budget;
import bravevex.lonicera.model.TransactionType;

/**
 * 预算的读写。已用与剩余金额由预算所在账本月、分类及其子分类的支出算出。
 */
public class BudgetDao {

    public static Budget getById(SQLiteDatabase db, long id) {
        return get(db, "b.id = ?", String.valueOf(id));
    }

    /**
     * The budget of the book month that starts in the calendar year and zero-based month.
     *
     * @param categoryId -1 for the budget of the whole book
     */
    public static Budget getByMonth(SQLiteDatabase db, int year, int month, long categoryId) {
        // Each ? in the fragment is paired, in order, with the three values that follow.
        return get(db, "b.year = ? AND b.month = ? AND b.category_id = ?", String.valueOf(year), String.valueOf(month),
                String.valueOf(categoryId));
    }

    private static Budget get(SQLiteDatabase db, String where, String... args) {
        // The where fragment is appended as given, so callers pass fixed text with placeholders.
        // The LEFT JOIN keeps whole-book budgets (category -1), which get a null category name.
        Cursor c = db.rawQuery("SELECT b.id, b.year, b.month, b.category_id, b.amount, b.start_time, b.end_time, c.name"
                + " FROM budgets b LEFT JOIN categories c ON c.id = b.category_id WHERE " + where, args);
        Budget budget = new Budget();
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            budget.id = c.getLong(0);
            budget.year = c.getInt(1);
            budget.month = c.getInt(2);
            budget.categoryId = c.getLong(3);
            budget.amount = c.getDouble(4);
            budget.startTime = c.getLong(5);
            budget.endTime = c.getLong(6);
            budget.categoryName = c.getString(7);
        } finally {
            c.close();
        }
        // A single span starting at startTime collects every matching expense. sums returns
        // expenses as negative values, so negating gives a positive used amount: expenses of 30
        // and 20 give [-50] and a used amount of 50. For category -1 no category term is added,
        // because filter only adds ids above zero.
        budget.usedAmount = -TransactionStatsDao.sums(db, TransactionDao.filter(TransactionType.EXPENSE, budget.startTime,
                budget.endTime, budget.categoryId, true, false), Collections.singletonList(budget.startTime))[0];
        // Negative when spending exceeds the budget: an amount of 40 with 50 used leaves -10.
        budget.leftAmount = budget.amount - budget.usedAmount;
        return budget;
    }

    /**
     * The sum of the category's budgets (-1: the whole book's) of the book months within start and
     * end (milliseconds).
     */
    public static double getTotalAmount(SQLiteDatabase db, long start, long end, long categoryId) {
        // Only budgets lying wholly inside the span count; one that starts before start or ends
        // after end is left out. With no match, IFNULL yields 0.
        Cursor c = db.rawQuery("SELECT IFNULL(SUM(amount), 0) FROM budgets WHERE category_id = ? AND start_time >= ? AND end_time <= ?",
                new String[]{String.valueOf(categoryId), String.valueOf(start), String.valueOf(end)});
        try {
            c.moveToFirst();
            return c.getDouble(0);
        } finally {
            c.close();
        }
    }

    public static void delete(SQLiteDatabase db, long id) {
        db.delete("budgets", "id = ?", new String[]{String.valueOf(id)});
    }
}
