/*
 * Ordering constants for changes; PreferenceStore keeps the home choice by constant name.
 */
package bravevex.lonicera.stat;

/**
 * 变化排序：按金额或百分比的增加或减少
 */
public enum ChangeSort {
    AMOUNT_IN, AMOUNT_DROP, PER_IN, PER_DROP
}
