package bravevex.lonicera.util;

/**
 * 颜色计算
 */
public class ColorUtils {

    /**
     * The colour with its alpha replaced, 0 (transparent) to 255 (opaque).
     */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
