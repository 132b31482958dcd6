/*
 * Converts density-independent pixels to screen pixels, rounding to the nearest whole pixel.
 */
package bravevex.lonicera.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
