package bravevex.lonicera.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import bravevex.lonicera.chart.TrendData;
import bravevex.lonicera.data.book.Book;
import bravevex.lonicera.data.dao.TransactionDao;

/**
 * 账户组的收支趋势：各期的收入、支出、结余与期末余额。组内账户间的转账相抵，与组外账户间的转账计为收入或支出。
 */
public class TrendCalculator {
    /**
     * The group's balance at the end of the last period.
     */
    public double balance;
    private final List<Account> accounts;
    private final List<TrendItem> items = new ArrayList<>();

    /**
     * @param mode   MONTH for periods of a day, YEAR for periods of a month
     * @param starts the periods' starts in order (milliseconds); each ends where the next starts, the last at end
     */
    public TrendCalculator(SQLiteDatabase db, AccountGroup group, DateMode mode, List<Long> starts, long end) {
        accounts = group.getAccounts(db);
        Set<Long> ids = new HashSet<>();
        for (Account account : accounts) {
            ids.add(account.accountId);
            balance += account.amount;
        }
        Calendar calendar = Calendar.getInstance();
        for (long start : starts) {
            calendar.setTimeInMillis(start);
            TrendItem item = new TrendItem();
            item.year = calendar.get(Calendar.YEAR);
            item.month = calendar.get(Calendar.MONTH);
            if (mode == DateMode.MONTH) {
                item.day = calendar.get(Calendar.DAY_OF_MONTH);
            }
            items.add(item);
        }
        TransactionFilter filter = new TransactionFilter();
        filter.accounts = accounts;
        filter.endTime = end - 1;
        for (Transaction t : accounts.isEmpty() ? new ArrayList<Transaction>() : TransactionDao.query(db, filter)) {
            double change = ids.contains(t.accountId) ? (t.type == TransactionType.INCOME ? t.amount : -t.amount) : 0;
            if (t.type == TransactionType.TRANSFER && ids.contains(t.toAccountId)) {
                change += t.transferAmount != null ? t.transferAmount : t.amount;
            }
            int index = starts.size() - 1;
            while (index >= 0 && starts.get(index) > t.time * 1000L) {
                index--;
            }
            if (index < 0) {
                balance += change;
            } else if (change > 0) {
                items.get(index).income += change;
            } else {
                items.get(index).expense += change;
            }
        }
        for (TrendItem item : items) {
            item.surplus = item.income + item.expense;
            balance += item.surplus;
            item.balance = balance;
        }
    }

    /**
     * The months of the year (YEAR) or the days of the month (MONTH, zero-based).
     */
    public static TrendCalculator calculate(SQLiteDatabase db, AccountGroup group, DateMode mode, int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, mode == DateMode.YEAR ? Calendar.JANUARY : month, 1);
        int field = mode == DateMode.YEAR ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
        int count = mode == DateMode.YEAR ? 12 : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<Long> starts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            starts.add(calendar.getTimeInMillis());
            calendar.add(field, 1);
        }
        return new TrendCalculator(db, group, mode, starts, calendar.getTimeInMillis());
    }

    /**
     * One row a period, in calendar order.
     */
    public List<TrendItem> getItems(Book book, DateMode mode) {
        return items;
    }

    /**
     * The balance at each period's end, labelled with the month (YEAR) or the day (MONTH).
     */
    public TrendData toChartData(DateMode mode) {
        List<String> labels = new ArrayList<>();
        double[] balances = new double[items.size()];
        for (int i = 0; i < items.size(); i++) {
            labels.add(String.valueOf(mode == DateMode.YEAR ? items.get(i).month + 1 : items.get(i).day));
            balances[i] = items.get(i).balance;
        }
        return new TrendData(labels, balances);
    }

    /**
     * The group's accounts.
     */
    public List<Account> getAccounts() {
        return accounts;
    }
}
