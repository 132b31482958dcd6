package bravevex.lonicera.util;

/**
 * 数值判断
 */
public class NumberUtils {

    /**
     * Whether the amount rounds to zero at a millionth.
     */
    public static boolean isZero(double value) {
        return Math.abs(value) < 0.000001;
    }
}
