/*
 * Lists the year and month views, each with an int value; fromValue maps a value back and throws
 * for any other.
 */
package bravevex.lonicera.model;

/**
 * 时间模式：按年或按月
 */
public enum DateMode {
    YEAR(0),
    MONTH(1);
    public final int value;

    DateMode(int value) {
        this.value = value;
    }

    public static DateMode fromValue(int value) {
        for (DateMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("unknown value:" + value);
    }
}
