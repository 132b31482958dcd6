/*
 * A tag filter with only the base's config and options.
 */
package bravevex.lonicera.stat.filter;

import bravevex.lonicera.stat.config.StatConfig;

/**
 * 标签筛选
 */
public class TagFilter extends BaseFilter {

    public TagFilter(StatConfig config) {
        super(config);
    }
}
