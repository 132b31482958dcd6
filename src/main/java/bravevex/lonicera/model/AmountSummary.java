package bravevex.lonicera.model;

/**
 * 收支汇总：收入、支出与结余
 */
public class AmountSummary {
    public double income;
    public double expense;
    /**
     * Income less expense.
     */
    public double surplus;
}
