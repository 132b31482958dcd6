package bravevex.lonicera.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bravevex.lonicera.model.BillType;

/**
 * 借入、借出与报销账单的待还金额
 */
public class RepaymentSums {

    /**
     * What is left to repay on the bills of the kind: their amounts less what was repaid, below
     * zero when more was repaid.
     */
    public static double getPendingAmount(SQLiteDatabase db, BillType.BillKind kind) {
        Cursor c = db.rawQuery("SELECT IFNULL(SUM(amount - repaid), 0) FROM bills WHERE kind = ?",
                new String[]{String.valueOf(kind.code)});
        try {
            c.moveToFirst();
            return c.getDouble(0);
        } finally {
            c.close();
        }
    }
}
