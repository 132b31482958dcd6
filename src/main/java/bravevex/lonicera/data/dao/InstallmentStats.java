/*
 * Counts installment plans whose paid_count is still below period_count; a plan whose counts are
 * equal is not counted.
 */
package bravevex.lonicera.data.dao;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 分期的统计
 */
public class InstallmentStats {

    /**
     * Installments with periods left to pay.
     */
    public static int countInProgress(SQLiteDatabase db) {
        return (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM installments WHERE paid_count < period_count", null);
    }
}
