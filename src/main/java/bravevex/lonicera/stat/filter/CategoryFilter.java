/*
 * A category filter that adds nothing beyond the base's config and options.
 */
package bravevex.lonicera.stat.filter;

import bravevex.lonicera.stat.config.StatConfig;

/**
 * 类别筛选
 */
public class CategoryFilter extends BaseFilter {

    public CategoryFilter(StatConfig config) {
        super(config);
    }
}
