/*
 * Kinds of transaction, each with the fixed integer code it is stored under; fromCode turns a code
 * back into its kind.
 */
package bravevex.lonicera.model;

/**
 * 交易类型
 */
public enum TransactionType {
    EXPENSE(0),
    INCOME(1),
    TRANSFER(2);
    public final int code;

    TransactionType(int code) {
        this.code = code;
    }

    public static TransactionType fromCode(int code) {
        switch (code) {
            case 0:
                return EXPENSE;
            case 1:
                return INCOME;
            case 2:
                return TRANSFER;
            default:
                // Any code other than 0, 1 and 2 throws.
                throw new IllegalArgumentException("unknown value:" + code);
        }
    }
}
