package bravevex.lonicera.model;

/**
 * 借贷与报销账单的种类
 */
public class BillType {

    /**
     * The kind of a row in the bills table; code is its kind column.
     */
    public enum BillKind {
        BORROWING(1), LENDING(2), REIMBURSEMENT(3);

        public final int code;

        BillKind(int code) {
            this.code = code;
        }
    }
}
