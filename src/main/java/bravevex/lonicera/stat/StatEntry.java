package bravevex.lonicera.stat;

import java.io.Serializable;

import bravevex.lonicera.model.DateRange;
import bravevex.lonicera.stat.config.StatPeriod;

/**
 * 统计项的条目：一个统计周期，及其是否显示在卡片上
 */
public class StatEntry implements Serializable {
    /**
     * A DateRange code, -1 for all time.
     */
    public final int range;
    /**
     * Whether the card shows the entry's figures.
     */
    public boolean state;

    public StatEntry(int range, boolean state) {
        this.range = range;
        this.state = state;
    }

    /**
     * The current period of the entry's range.
     */
    public StatPeriod getPeriod() {
        return range < 0 ? StatPeriod.ALL : new StatPeriod(DateRange.of(range), 0);
    }
}
