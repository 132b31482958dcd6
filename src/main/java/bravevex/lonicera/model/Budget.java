package bravevex.lonicera.model;

import android.content.Context;

import bravevex.lonicera.data.book.Book;
import bravevex.lonicera.globe.R;

/**
 * 预算：一个账本月里整个账本或一个分类（含子分类）的支出上限
 */
public class Budget {
    public long id;
    /**
     * The book month: the calendar year and zero-based month in which it starts.
     */
    public int year;
    public int month;
    /**
     * -1 for the budget of the whole book.
     */
    public long categoryId = -1;
    public String categoryName;
    public double amount;
    /**
     * Expenses of the book month, positive.
     */
    public double usedAmount;
    /**
     * amount less usedAmount; negative when overspent.
     */
    public double leftAmount;
    /**
     * Milliseconds; the first and the last moment of the book month.
     */
    public long startTime;
    public long endTime;

    /**
     * For example "Food budget 2024-03", or with the book's name for the whole book.
     */
    public String getName(Context context, Book book) {
        return context.getString(R.string.budget_name, categoryId == -1 ? book.name : categoryName, year, month + 1);
    }
}
