package bravevex.lonicera.model;

/**
 * 一个账本月的收支合计
 */
public class MonthlyExpense {
    /**
     * The zero-based calendar month in which the book month starts.
     */
    public int month;
    /**
     * Expenses count negative.
     */
    public double amount;
}
