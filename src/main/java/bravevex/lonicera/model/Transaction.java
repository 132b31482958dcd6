package bravevex.lonicera.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.globe.R;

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
    public long accountId;
    /**
     * The receiving account of a transfer.
     */
    public long toAccountId;
    public long categoryId;
    public long merchantId;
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
     * Names read with the transaction for showing it; null when it has none.
     */
    public String categoryName;
    public String merchantName;
    public String accountName;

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
        t.accountId = accountId;
        t.toAccountId = toAccountId;
        t.categoryId = categoryId;
        t.merchantId = merchantId;
        t.note = note;
        t.time = time;
        t.createTime = createTime;
        t.recurrenceId = recurrenceId;
        t.tags = new ArrayList<>(tags);
        t.categoryName = categoryName;
        t.merchantName = merchantName;
        t.accountName = accountName;
        return t;
    }

    /**
     * The category's name; "Transfer" for a transfer and "Uncategorized" without a category.
     */
    public String getCategoryText(Context context) {
        if (type == TransactionType.TRANSFER) {
            return context.getString(R.string.app_transfer);
        }
        return categoryName != null ? categoryName : context.getString(R.string.app_uncategorized);
    }

    /**
     * The merchant's name, else the note.
     */
    public String getMerchantText(Context context) {
        return merchantName != null ? merchantName : (note == null ? "" : note);
    }
}
