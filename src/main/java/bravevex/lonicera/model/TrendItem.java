package bravevex.lonicera.model;

/**
 * 趋势中的一期（一月或一天）：收入、支出（负数）、结余与期末余额
 */
public class TrendItem {
    public int year;
    /**
     * Zero-based.
     */
    public int month;
    /**
     * The day of the month of a day's row, -1 for a month's row.
     */
    public int day = -1;
    public double income;
    public double expense;
    public double surplus;
    public double balance;
}
