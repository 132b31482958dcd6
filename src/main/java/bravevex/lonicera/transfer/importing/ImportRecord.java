package bravevex.lonicera.transfer.importing;

import bravevex.lonicera.model.TransactionType;

/**
 * 从文件读出的一笔交易；名称为空时为 null
 */
public class ImportRecord {
    public TransactionType type;
    /**
     * Never negative; the type tells expense from income.
     */
    public double amount;
    public String category;
    public String parentCategory;
    public String account;
    public String note;
    /**
     * Seconds since the epoch.
     */
    public int time;
    public String project;
    public String merchant;
}
