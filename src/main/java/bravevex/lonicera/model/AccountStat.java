package bravevex.lonicera.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.chart.TrendData;

/**
 * 跟踪的账户组：名称、当前余额、账户与各月末的余额
 */
public class AccountStat {
    public final AccountGroup target;
    public final String name;
    /**
     * With every transaction, also those after the last month.
     */
    public final double balance;
    public final List<Account> accounts;
    private final TrendCalculator calculator;

    /**
     * @param startTime    the first month's start (milliseconds)
     * @param periodStarts the months' starts, the first at startTime
     */
    public AccountStat(SQLiteDatabase db, AccountGroup target, long startTime, List<Long> periodStarts) {
        this.target = target;
        name = target.getName(LoniceraApplication.getInstance());
        calculator = new TrendCalculator(db, target, DateMode.YEAR, periodStarts, Long.MAX_VALUE);
        balance = calculator.balance;
        accounts = calculator.getAccounts();
    }

    /**
     * The balance at each month's end.
     */
    public TrendData getChartData(DateMode mode) {
        return calculator.toChartData(mode);
    }
}
