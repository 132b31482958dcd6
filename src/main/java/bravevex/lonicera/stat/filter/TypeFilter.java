/*
 * Holds the statistic's type. StatConfig keeps one under KEY_TYPE and reads the type back from it,
 * and getName resolves the name through the application context.
 */
package bravevex.lonicera.stat.filter;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.stat.config.StatConfig;
import bravevex.lonicera.stat.config.StatType;

/**
 * 统计类型筛选
 */
public class TypeFilter extends BaseFilter {
    private final StatType type;

    public TypeFilter(StatConfig config, StatType type) {
        super(config);
        this.type = type;
    }

    public StatType getType() {
        return type;
    }

    /**
     * The type's name, e.g. "Expense".
     */
    public String getName() {
        return type.getName(LoniceraApplication.getInstance());
    }
}
