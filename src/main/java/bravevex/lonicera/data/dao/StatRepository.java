/*
 * Builds the two statistics lists. getStats makes the built-in list purely from the StatType and
 * DateRange enums and never touches the database. getStoredStats rebuilds the user's list from the
 * stats table, running one nested query per row to load that row's entries from stat_entries.
 */
package bravevex.lonicera.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.model.DateRange;
import bravevex.lonicera.stat.StatCategory;
import bravevex.lonicera.stat.StatEntry;
import bravevex.lonicera.stat.config.StatType;

/**
 * 统计项：应用提供的统计，以及用户保存在账本中的统计列表
 */
public class StatRepository {

    /**
     * The statistics the app offers: each type, shown, with an entry for each range and all
     * time, all shown.
     */
    public static List<StatCategory> getStats(SQLiteDatabase db) {
        List<StatCategory> stats = new ArrayList<>();
        for (StatType type : StatType.values()) {
            StatCategory category = new StatCategory(type, true);
            for (DateRange range : DateRange.values()) {
                category.getEntries().add(new StatEntry(range.code, true));
            }
            // The extra entry with code -1 stands for all time and always comes after the
            // per-range entries.
            category.getEntries().add(new StatEntry(-1, true));
            stats.add(category);
        }
        return stats;
    }

    /**
     * The user's stored list, in its order, with each entry's state.
     */
    public static List<StatCategory> getStoredStats(SQLiteDatabase db) {
        List<StatCategory> stats = new ArrayList<>();
        // ORDER BY id returns the stored categories in ascending id order.
        Cursor c = db.rawQuery("SELECT id, type, visible FROM stats ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                // type holds a StatType name; an unknown name makes valueOf throw, which aborts
                // the whole load after the finally blocks close the cursors.
                StatCategory category = new StatCategory(StatType.valueOf(c.getString(1)), c.getInt(2) != 0);
                // Each entry's stat_id is bound from the stat's id, and ORDER BY rowid keeps
                // entries in the order their rows were inserted.
                Cursor e = db.rawQuery("SELECT date_range, state FROM stat_entries WHERE stat_id = ? ORDER BY rowid",
                        new String[]{c.getString(0)});
                try {
                    while (e.moveToNext()) {
                        category.getEntries().add(new StatEntry(e.getInt(0), e.getInt(1) != 0));
                    }
                } finally {
                    // Closed before the next outer row is read, so at most two cursors are open at
                    // once.
                    e.close();
                }
                stats.add(category);
            }
        } finally {
            c.close();
        }
        return stats;
    }
}
