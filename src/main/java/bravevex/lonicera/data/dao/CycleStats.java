package bravevex.lonicera.data.dao;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 周期交易的统计
 */
public class CycleStats {

    /**
     * Cycles that have runs left, as Recurrence.isFinished counts them.
     */
    public static int countInProgress(SQLiteDatabase db) {
        return (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM cycles WHERE executed_count < max_count", null);
    }

    /**
     * Every cycle, finished or not.
     */
    public static int countBills(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "cycles");
    }
}
