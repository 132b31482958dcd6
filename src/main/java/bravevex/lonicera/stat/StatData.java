/*
 * Holds one period's statistic: add sums signed amounts into per-category items and a running
 * total, setCompareData links the data of the period before and copies its amounts into matching
 * items, and setChart stores chart labels and lines computed elsewhere. StatConfig fills the
 * period's own data first and attaches the compare data afterwards. The formatter, color provider
 * and click listener are carried along for whatever displays the data.
 */
package bravevex.lonicera.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.stat.config.StatConfig;
import bravevex.lonicera.stat.config.StatType;
import bravevex.lonicera.util.DateFormatUtils;
import bravevex.lonicera.util.NumberUtils;

/**
 * 统计数据：按类别的统计项、总计、对比周期的数据与图表的标签和折线。支出记为负数。
 */
public class StatData {
    private final StatConfig config;
    private final List<StatItem> items = new ArrayList<>();
    /**
     * Sum of every added value, so in a mixed statistic incomes and the negative expenses cancel
     * each other out.
     */
    private double total;
    /**
     * Null unless setCompareData ran; StatConfig builds the compare data with compute alone, so
     * its own compareData stays null.
     */
    private StatData compareData;
    private ChartType chartType;
    private List<String> labels;
    private List<double[]> lines;
    private final Formatter formatter = new Formatter();
    private final ColorProvider colorProvider;
    private OnItemClickListener onItemClickListener;

    public StatData(StatConfig config) {
        this.config = config;
        // Colors follow the config's type and reversal as they are at construction.
        colorProvider = new ColorProvider(config.getStatType(), config.isReversed());
    }

    public StatConfig getConfig() {
        return config;
    }

    /**
     * Adds the value to the total and to the item of the id, made with the name if missing.
     */
    public void add(String id, String name, double value) {
        // A linear search, so a repeated id merges into the existing item and any later name
        // passed for it is ignored.
        StatItem item = findItem(id);
        if (item == null) {
            item = new StatItem(id, name, false, 0);
            items.add(item);
        }
        item.addAmount(value);
        // The total moves with every value, so the zero adds made by setCompareData leave it
        // unchanged.
        total += value;
    }

    private StatItem findItem(String id) {
        for (StatItem item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The items by category, largest amount first.
     */
    public List<StatItem> getItems() {
        // Sorts the backing list in place and returns that same list, so every caller shares the
        // order. Sorting by magnitude keeps large negative expenses first: 50, -300, -20 becomes
        // -300, 50, -20.
        Collections.sort(items, new Comparator<StatItem>() {
            @Override
            public int compare(StatItem left, StatItem right) {
                return Double.compare(Math.abs(right.getAmount()), Math.abs(left.getAmount()));
            }
        });
        return items;
    }

    public double getTotal() {
        return total;
    }

    /**
     * Sets each item's compare amount; a category only in the compare period gets an item of 0.
     */
    public void setCompareData(StatData compareData) {
        this.compareData = compareData;
        for (StatItem other : compareData.items) {
            // Adding 0 creates the item when the category appears only in the compare period,
            // without changing the total; items found only in this period keep a compare amount of
            // 0.
            add(other.getId(), other.getName(), 0);
            // Cannot be null here, because the add just above ensures the item exists.
            findItem(other.getId()).setCompareAmount(other.getAmount());
        }
    }

    /**
     * Null when the period has no compare period.
     */
    public StatData getCompareData() {
        return compareData;
    }

    public boolean hasCompare() {
        return compareData != null;
    }

    public double getCompareTotal() {
        // Without compare data this is 0, which getChangeRatio reports as no change.
        return compareData == null ? 0 : compareData.total;
    }

    /**
     * The compare period's item of the same category, or null.
     */
    public StatItem getCompareItem(StatItem item) {
        return compareData == null ? null : compareData.findItem(item.getId());
    }

    /**
     * The total's change as a ratio (0.1 for 10 %), a growing expense counting as a rise; 0
     * without a compare total or a change.
     */
    public double getChangeRatio() {
        double compare = getCompareTotal();
        if (NumberUtils.isZero(compare) || NumberUtils.isZero(total - compare)) {
            return 0;
        }
        // Dividing by the absolute compare total keeps the sign set by the numerator. Expense:
        // total -120, compare -100 gives (-100 + 120) / 100 = 0.2, a rise. Income: total 80,
        // compare 100 gives -20 / 100 = -0.2.
        return (config.isReversed() ? compare - total : total - compare) / Math.abs(compare);
    }

    /**
     * One value of each line for each label.
     */
    public void setChart(ChartType chartType, List<String> labels, List<double[]> lines) {
        this.chartType = chartType;
        this.labels = labels;
        this.lines = lines;
    }

    public ChartType getChartType() {
        return chartType;
    }

    public List<String> getLabels() {
        return labels;
    }

    public List<double[]> getLines() {
        return lines;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public ColorProvider getColorProvider() {
        return colorProvider;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 金额的显示格式，如 -1,234.50
     */
    public static class Formatter {

        public String format(double amount) {
            return DateFormatUtils.formatNumber(amount, 2);
        }
    }

    /**
     * 颜色：收入为绿、支出为红、转账为前景色；变化向好为绿、向坏为红、无变化为提示色
     */
    public static class ColorProvider {
        private final StatType type;
        private final boolean reversed;

        public ColorProvider(StatType type, boolean reversed) {
            this.type = type;
            this.reversed = reversed;
        }

        private static int color(int resId) {
            return LoniceraApplication.getInstance().getResources().getColor(resId);
        }

        public int getAmountColor(double amount) {
            // Transfers have no direction, so they use the plain foreground, as do zero amounts.
            // Otherwise the sign decides, which makes expenses, stored as negative numbers, red.
            if (type == StatType.TRANSFER || NumberUtils.isZero(amount)) {
                return color(R.color.skin_content_foreground);
            }
            return color(amount > 0 ? R.color.green : R.color.red);
        }

        /**
         * @param change a positive change is a rise; a rising expense is bad
         */
        public int getChangeColor(double amount, double change) {
            if (NumberUtils.isZero(change)) {
                return color(R.color.skin_content_foreground_hint);
            }
            // For expenses, "change > 0 != reversed" flips the result: a positive change is green
            // for income or surplus but red for expense. Together with getChangeRatio's own flip,
            // this marks a growing expense red.
            return color(change > 0 != reversed ? R.color.green : R.color.red);
        }
    }

    /**
     * 统计项的点击
     */
    public interface OnItemClickListener {

        /**
         * The config comes with the item so that a handler can rebuild the transaction filter;
         * StatConfig's handler uses it to open the item's transactions.
         */
        void onItemClick(Context context, StatConfig config, StatItem item);
    }
}
