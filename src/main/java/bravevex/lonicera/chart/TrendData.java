/*
 * Holds the labels and values of a trend chart, one label per value, together with a ColorProvider
 * that colours a value by its sign.
 */
package bravevex.lonicera.chart;

import java.util.List;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.util.NumberUtils;

/**
 * 趋势图的数据：每期一个标签与数值，按数值的正负取色
 */
public class TrendData {
    private final List<String> labels;
    private final double[] values;
    private final ColorProvider colorProvider = new ColorProvider();

    public TrendData(List<String> labels, double[] values) {
        this.labels = labels;
        this.values = values;
    }

    public List<String> getLabels() {
        return labels;
    }

    public double[] getValues() {
        return values;
    }

    public ColorProvider getColorProvider() {
        return colorProvider;
    }

    /**
     * 颜色：正数为绿、负数为红、零为前景色
     */
    public static class ColorProvider {

        public int getColor(double value) {
            // Values that NumberUtils.isZero accepts use the foreground colour; otherwise 12.5
            // gives green and -3 gives red.
            int resId = NumberUtils.isZero(value) ? R.color.skin_content_foreground : value > 0 ? R.color.green : R.color.red;
            // The colour is resolved through the application instance, so callers need not pass a
            // Context.
            return LoniceraApplication.getInstance().getResources().getColor(resId);
        }
    }
}
