/*
 * Constants for drawing a chart as lines or as bars.
 */
package bravevex.lonicera.stat;

/**
 * 图表类型
 */
public enum ChartType {
    LINE, BAR
}
