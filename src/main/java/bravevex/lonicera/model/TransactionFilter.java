package bravevex.lonicera.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录的筛选条件与排序。未设置的条件不限制。
 */
public class TransactionFilter implements Serializable {
    public String title;
    /**
     * Null for every type.
     */
    public TransactionType type;
    /**
     * Null or empty for every account.
     */
    public List<Account> accounts;
    public Scope scope = Scope.ALL;
    /**
     * A calendar day, month (zero-based) or year; -1 leaves the part open.
     */
    public int year = -1;
    public int month = -1;
    public int day = -1;
    /**
     * Milliseconds, both ends included; 0 leaves the end open.
     */
    public long startTime;
    public long endTime;
    public List<Long> categoryIds = new ArrayList<>();
    /**
     * Also matches the sub-categories of categoryIds.
     */
    public boolean includeSubCategories;
    public boolean includeTransfers = true;
    public SortOrder sortOrder = SortOrder.DATE_DESC;
    public DateRange dateRange;
    /**
     * Set once the screen has read its filter from the intent.
     */
    public boolean initialized;

    public void addCategoryId(long categoryId) {
        categoryIds.add(categoryId);
    }

    /**
     * Which side of a transaction the accounts are matched against.
     */
    public enum Scope {
        /**
         * The account the money leaves or enters, and the receiving account of a transfer.
         */
        ALL,
        /**
         * The account the money leaves or enters only.
         */
        BASE
    }

    public enum SortOrder {
        DATE_DESC, DATE_ASC, AMOUNT_DESC, AMOUNT_ASC
    }
}
