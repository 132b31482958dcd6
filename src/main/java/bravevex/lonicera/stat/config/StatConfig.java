/*
 * Describes a statistic and turns it into data: its type is held as a TypeFilter in the filter
 * map, next to the period, the book currency and the change sort. createStatData runs compute for
 * the period, then, except for all time, builds a second config of the same type for the previous
 * period and attaches its result as compare data. compute queries transactions through
 * getTransactionFilter, cuts the period into chart steps, adds each transaction to a category item
 * and to its step's slot, and sets a click handler that opens the matching transactions.
 */
package bravevex.lonicera.stat.config;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.Navigator;
import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.model.Currency;
import bravevex.lonicera.model.CurrencyUtils;
import bravevex.lonicera.model.Transaction;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.model.TransactionType;
import bravevex.lonicera.stat.ChangeSort;
import bravevex.lonicera.stat.ChartType;
import bravevex.lonicera.stat.StatData;
import bravevex.lonicera.stat.StatItem;
import bravevex.lonicera.stat.filter.BaseFilter;
import bravevex.lonicera.stat.filter.TypeFilter;

/**
 * 统计配置：统计类型、周期及其对比周期、货币、筛选条件与变化排序
 */
public class StatConfig implements Serializable {
    public static final String KEY_TYPE = "type";
    /**
     * The chart's step for a day, week, month, year (by range code) and all time.
     */
    private static final int[] STEPS = {Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR};

    /**
     * Only KEY_TYPE is filled here; getStatType casts that entry, so it has to hold a TypeFilter.
     */
    private final Map<String, BaseFilter> filters = new HashMap<>();
    private final StatPeriod period;
    private final Currency currency;
    private ChangeSort changeSort = ChangeSort.AMOUNT_IN;
    private boolean editable = true;

    /**
     * A statistic in the current book's currency.
     */
    public StatConfig(StatType type, StatPeriod period) {
        // This entry must exist before anything calls getStatType, which reads the type back from
        // it.
        filters.put(KEY_TYPE, new TypeFilter(this, type));
        this.period = period;
        LoniceraApplication app = LoniceraApplication.getInstance();
        // The currency is fixed at construction, from the book open at that moment.
        currency = CurrencyUtils.getCurrency(app, app.getBook().currencyCode);
    }

    public StatType getStatType() {
        return ((TypeFilter) filters.get(KEY_TYPE)).getType();
    }

    public BaseFilter getFilter(String key) {
        return filters.get(key);
    }

    public StatPeriod getPeriod() {
        return period;
    }

    /**
     * The period just before; StatPeriod.NONE for all time.
     */
    public StatPeriod getComparePeriod() {
        return period.getPrevious();
    }

    public Currency getCurrency() {
        return currency;
    }

    public ChangeSort getChangeSort() {
        return changeSort;
    }

    public void setChangeSort(ChangeSort changeSort) {
        this.changeSort = changeSort;
    }

    /**
     * Expenses count as negative amounts, so a growing expense is shown as a rise.
     */
    public boolean isReversed() {
        return getStatType() == StatType.EXPENSE;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * The transactions of the statistic's type in its period.
     */
    public TransactionFilter getTransactionFilter() {
        TransactionFilter filter = new TransactionFilter();
        StatType type = getStatType();
        // Surplus takes every type except transfers; the other types narrow the filter to one
        // transaction type, with TRANSFER as the last branch.
        if (type == StatType.SURPLUS) {
            filter.includeTransfers = false;
        } else {
            filter.type = type == StatType.INCOME ? TransactionType.INCOME
                    : type == StatType.EXPENSE ? TransactionType.EXPENSE : TransactionType.TRANSFER;
        }
        if (period.range != null) {
            filter.startTime = period.getStart().getTimeInMillis();
            // getEnd is the first moment after the period, so taking one second off makes endTime
            // the period's last second.
            filter.endTime = period.getEnd().getTimeInMillis() - 1000;
        }
        return filter;
    }

    /**
     * Sums the book's transactions by category and chart step, for the period and its compare
     * period.
     */
    public StatData createStatData() {
        StatData data = compute();
        if (period.range != null) {
            // The compare config carries only the type; its changeSort, editable flag and any
            // other filters stay at their defaults.
            StatConfig compare = new StatConfig(getStatType(), getComparePeriod());
            data.setCompareData(compare.compute());
        }
        return data;
    }

    private StatData compute() {
        LoniceraApplication app = LoniceraApplication.getInstance();
        List<Transaction> transactions = TransactionDao.query(app.getDatabase(), getTransactionFilter());
        Calendar step = period.getStart();
        Calendar end = period.getEnd();
        if (step == null) {
            // all time: one step a year, from the first transaction's year to this one
            step = Calendar.getInstance();
            if (!transactions.isEmpty()) {
                // Transaction times are in seconds, hence the * 1000L; the last element of the
                // query result sets the starting year.
                step.setTimeInMillis(transactions.get(transactions.size() - 1).time * 1000L);
            }
            // Snaps to 1 January 00:00:00.000 of that year; with no transactions, that is the
            // current year.
            step.set(step.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
            step.set(Calendar.MILLISECOND, 0);
            end = Calendar.getInstance();
            // The end is 1 January of next year, so the current year is the last step.
            end.set(end.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1, 0, 0, 0);
        }
        // range.code picks the step field; all time has no range and uses index 4, which steps by
        // year.
        int field = STEPS[period.range == null ? 4 : period.range.code];
        List<String> labels = new ArrayList<>();
        List<Long> starts = new ArrayList<>();
        // Calendar.add rolls over into the next month or year. Example: a 30-day month range with
        // day steps yields 30 starts labelled 1 to 30.
        for (; step.before(end); step.add(field, 1)) {
            starts.add(step.getTimeInMillis());
            // Calendar.MONTH counts from 0, so month labels get +1 to read 1 to 12; the other
            // fields are used as they are, for example hours 0 to 23.
            labels.add(String.valueOf(step.get(field) + (field == Calendar.MONTH ? 1 : 0)));
        }
        double[] values = new double[starts.size()];

        StatData data = new StatData(this);
        for (Transaction t : transactions) {
            // Expenses become negative in the items and the total, following StatData's sign rule.
            double amount = t.type == TransactionType.EXPENSE ? -t.amount : t.amount;
            data.add(String.valueOf(t.categoryId), t.getCategoryText(app), amount);
            int i = starts.size() - 1;
            // Walks back from the last step to the first one whose start is not after the
            // transaction; anything before the first start lands at index 0. Example: with starts
            // on days 1, 2 and 3, a transaction at noon on day 2 stops at index 1.
            while (i > 0 && starts.get(i) > t.time * 1000L) {
                i--;
            }
            // Chart values are flipped for expenses, so spending plots as positive heights while
            // the items keep their negative sign.
            values[i] += isReversed() ? -amount : amount;
        }
        // Month and year steps, from a year range or all time, draw bars; hour and day steps draw
        // a line. There is only ever one line.
        data.setChart(field == Calendar.MONTH || field == Calendar.YEAR ? ChartType.BAR : ChartType.LINE, labels,
                Collections.singletonList(values));
        data.setOnItemClickListener(new StatData.OnItemClickListener() {
            @Override
            public void onItemClick(Context context, StatConfig config, StatItem item) {
                TransactionFilter filter = config.getTransactionFilter();
                filter.title = item.getName();
                // A total item has no category, so it opens every transaction the filter matches;
                // other items parse their id back into the category id that compute stored with
                // String.valueOf.
                if (!item.isTotal()) {
                    filter.addCategoryId(Long.parseLong(item.getId()));
                }
                Navigator.openTransactions(context, filter);
            }
        });
        return data;
    }
}
