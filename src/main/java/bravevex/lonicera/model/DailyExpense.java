package bravevex.lonicera.model;

/**
 * 一天的收支合计
 */
public class DailyExpense {
    /**
     * Day of the month.
     */
    public int day;
    /**
     * Expenses count negative.
     */
    public double amount;
}
