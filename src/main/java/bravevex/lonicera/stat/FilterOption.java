/*
 * Three modes for a selection: ignore it, keep only it, or drop it.
 */
package bravevex.lonicera.stat;

/**
 * 筛选方式：不限、仅包含或排除所选项
 */
public enum FilterOption {
    ALL, INCLUDE, EXCLUDE
}
