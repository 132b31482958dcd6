/*
 * Base of the statistic's filters, each holding the config it belongs to. By default every
 * FilterOption is offered, in a fresh list that a subclass or caller may change.
 */
package bravevex.lonicera.stat.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bravevex.lonicera.stat.FilterOption;
import bravevex.lonicera.stat.config.StatConfig;

/**
 * 统计筛选条件的基类
 */
public abstract class BaseFilter implements Serializable {
    protected final StatConfig config;

    protected BaseFilter(StatConfig config) {
        this.config = config;
    }

    /**
     * The ways the filter can be applied.
     */
    public List<FilterOption> getOptions() {
        return new ArrayList<>(Arrays.asList(FilterOption.values()));
    }
}
