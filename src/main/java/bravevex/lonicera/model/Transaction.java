package bravevex.lonicera.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录
 */
public class Transaction implements Serializable {
    public long id;
    public TransactionType type = TransactionType.EXPENSE;
    public double amount;
    /**
     * Amount that arrives in the target account of a transfer; null when it equals amount.
     */
    public Double transferAmount;
    public boolean transferAutoConfirm = true;
    public String note;
    /**
     * Seconds since the epoch.
     */
    public int time;
    public int createTime;
    /**
     * Id of the recurrence that generated this transaction, 0 for none.
     */
    public long recurrenceId;
    /**
     * Tag ids.
     */
    public List<Long> tags = new ArrayList<>();

    /**
     * A plain transaction with the same values and its own tag list, also when called on a
     * subclass.
     */
    public Transaction copy() {
        Transaction t = new Transaction();
        t.id = id;
        t.type = type;
        t.amount = amount;
        t.transferAmount = transferAmount;
        t.transferAutoConfirm = transferAutoConfirm;
        t.note = note;
        t.time = time;
        t.createTime = createTime;
        t.recurrenceId = recurrenceId;
        t.tags = new ArrayList<>(tags);
        return t;
    }
}
