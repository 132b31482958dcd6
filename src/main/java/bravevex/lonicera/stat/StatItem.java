package bravevex.lonicera.stat;

/**
 * 统计项：一个类别（或总计）在统计周期与对比周期的金额
 */
public class StatItem {
    private final String id;
    private final String name;
    private final boolean total;
    private double amount;
    private double compareAmount;

    /**
     * @param id    the category's id, "" for the total
     * @param total whether the item is the total of all items
     */
    public StatItem(String id, String name, boolean total, double amount) {
        this.id = id;
        this.name = name;
        this.total = total;
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isTotal() {
        return total;
    }

    public double getAmount() {
        return amount;
    }

    public void addAmount(double value) {
        amount += value;
    }

    public double getCompareAmount() {
        return compareAmount;
    }

    public void setCompareAmount(double compareAmount) {
        this.compareAmount = compareAmount;
    }
}
