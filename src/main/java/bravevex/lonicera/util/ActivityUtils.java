package bravevex.lonicera.util;

/**
 * 页面相关的小工具
 */
public class ActivityUtils {

    /**
     * The value; a page that is no longer attached has none and fails here.
     */
    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new IllegalStateException("not attached to an activity");
        }
        return value;
    }
}
