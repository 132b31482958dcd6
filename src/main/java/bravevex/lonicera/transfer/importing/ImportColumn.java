package bravevex.lonicera.transfer.importing;

import android.content.Context;

import bravevex.lonicera.globe.R;

/**
 * 导入时识别交易类型的方式
 */
public enum ImportColumn {
    /**
     * The type column holds the expense or the income label.
     */
    COLUMN_LABEL(1, R.string.import_type_policy_label),
    /**
     * A negative amount is an expense, any other an income.
     */
    AMOUNT_SIGN(2, R.string.import_type_policy_sign),
    /**
     * Every row is an expense.
     */
    ALL_EXPENSE(3, R.string.import_type_policy_expense);
    public final int value;
    private final int nameResId;

    ImportColumn(int value, int nameResId) {
        this.value = value;
        this.nameResId = nameResId;
    }

    public static ImportColumn fromValue(int value) {
        for (ImportColumn policy : values()) {
            if (policy.value == value) {
                return policy;
            }
        }
        throw new IllegalArgumentException("unknown value:" + value);
    }

    public String getName(Context context) {
        return context.getString(nameResId);
    }
}
