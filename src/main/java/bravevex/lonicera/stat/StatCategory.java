/*
 * Pairs a statistic type with a visibility flag and a mutable list of per-range entries; equality
 * and hash use the type alone, so visibility and entries never affect matching in sets or list
 * lookups.
 */
package bravevex.lonicera.stat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.stat.config.StatType;

/**
 * 统计项：一种统计及其各周期的条目；两项统计相同即相等
 */
public class StatCategory implements Serializable {
    public final StatType type;
    private final boolean visible;
    /**
     * Returned directly by getEntries, so callers fill and edit this list in place.
     */
    private final List<StatEntry> entries = new ArrayList<>();

    public StatCategory(StatType type, boolean visible) {
        this.type = type;
        this.visible = visible;
    }

    public List<StatEntry> getEntries() {
        return entries;
    }

    /**
     * The entry of the same range, or null.
     */
    public StatEntry findEntry(StatEntry entry) {
        for (StatEntry e : entries) {
            // Ranges are compared by reference, and the first matching entry in list order wins.
            if (e.range == entry.range) {
                return e;
            }
        }
        return null;
    }

    /**
     * Whether the statistics tab shows a card for it.
     */
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StatCategory && ((StatCategory) o).type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
