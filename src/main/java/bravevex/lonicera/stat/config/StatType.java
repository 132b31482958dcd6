/*
 * The kinds of statistic. getName indexes stat_type_names by ordinal, so the order of the
 * constants must match that array.
 */
package bravevex.lonicera.stat.config;

import android.content.Context;

import bravevex.lonicera.globe.R;

/**
 * 统计类型
 */
public enum StatType {
    INCOME, EXPENSE, SURPLUS, TRANSFER;

    /**
     * For example "Expense".
     */
    public String getName(Context context) {
        return context.getResources().getStringArray(R.array.stat_type_names)[ordinal()];
    }
}
