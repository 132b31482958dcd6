package bravevex.lonicera.util;

/**
 * 时间
 */
public class TimeUtils {

    /**
     * Milliseconds since the epoch.
     */
    public static long now() {
        return System.currentTimeMillis();
    }
}
