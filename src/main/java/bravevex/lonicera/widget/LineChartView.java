/*
 * Custom View that draws a bar chart from a BarSet, with a polyline and dots joining the bar tops,
 * a label under or over each bar, horizontal grid lines with y labels, and dashed reference lines.
 * Each onDraw recomputes the whole layout from the bars, the reference lines and the styling
 * fields: it finds the value range, picks a rounded step, sizes the label column and plot area,
 * then draws grid, bars, axis, polyline and reference lines in that order. The setters do not
 * invalidate, so callers must redraw after a change.
 */
package bravevex.lonicera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图：柱顶连成折线，柱下是 x 标签，横向网格线带 y 标签，另可画水平参考线
 */
public class LineChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ReferenceLine> referenceLines = new ArrayList<>();
    /**
     * Starts empty, so a chart drawn before setBarSet shows only grid lines for 0 and 1.
     */
    private BarSet barSet = new BarSet();
    private YValueDescriptor yValueDescriptor;
    private int yLineThickness = 1;
    private int xAxisThickness = 1;
    private int yLineColor = Color.LTGRAY;
    private int axisColor = Color.GRAY;
    private int barPaddingLeft;
    private int barPaddingRight;
    /**
     * In sp, converted to pixels on each draw.
     */
    private float labelFontSize = 10;
    private int xLabelPosGap;
    private int xLabelNegGap;
    private int labelFontColor = Color.GRAY;
    private boolean barSelected;
    /**
     * 0 by default, so bars can shrink to zero width when slots are narrow.
     */
    private int minBarWidth;
    private int minBarGap;
    private int polylineThickness = 1;
    private int dotRadius = 2;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarSet(BarSet barSet) {
        this.barSet = barSet;
    }

    public void addReferenceLine(ReferenceLine line) {
        referenceLines.add(line);
    }

    public void clearReferenceLines() {
        referenceLines.clear();
    }

    /**
     * Gives the texts of the y labels; by default the whole value.
     */
    public void setYValueDescriptor(YValueDescriptor descriptor) {
        yValueDescriptor = descriptor;
    }

    public void setYLineThickness(int px) {
        yLineThickness = px;
    }

    public void setXAxisThickness(int px) {
        xAxisThickness = px;
    }

    public void setYLineColor(int color) {
        yLineColor = color;
    }

    public void setAxisColor(int color) {
        axisColor = color;
    }

    public void setBarPaddingLeft(int px) {
        barPaddingLeft = px;
    }

    public void setBarPaddingRight(int px) {
        barPaddingRight = px;
    }

    /**
     * @param sp the size of the x and y labels
     */
    public void setLabelFontSize(float sp) {
        labelFontSize = sp;
    }

    /**
     * The gap between the x axis and the label below a bar of zero or more.
     */
    public void setXLabelPosGap(int px) {
        xLabelPosGap = px;
    }

    /**
     * The gap between the x axis and the label above a bar below zero.
     */
    public void setXLabelNegGap(int px) {
        xLabelNegGap = px;
    }

    public void setLabelFontColor(int color) {
        labelFontColor = color;
    }

    /**
     * Whether the bars are drawn in their selected colour.
     */
    public void setBarSelected(boolean selected) {
        barSelected = selected;
    }

    public void setMinBarWidth(int px) {
        minBarWidth = px;
    }

    public void setMinBarGap(int px) {
        minBarGap = px;
    }

    public void setPolylineThickness(int px) {
        polylineThickness = px;
    }

    /**
     * The radius of the dots where the polyline meets the bars.
     */
    public void setDotRadius(int px) {
        dotRadius = px;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Bar> bars = barSet.bars;
        // Both start at 0, so the range always includes 0 and the zero axis lies within the plot.
        double max = 0;
        double min = 0;
        for (Bar bar : bars) {
            max = Math.max(max, bar.value);
            min = Math.min(min, bar.value);
        }
        for (ReferenceLine line : referenceLines) {
            max = Math.max(max, line.value);
            min = Math.min(min, line.value);
        }
        // Four steps of 1, 2 or 5 times a power of ten cover the values.
        double step = Math.max((max - min) / 4, 1);
        // Example: max 730 and min 0 give a raw step of 182.5 and power 100, so step becomes 200,
        // top 800, bottom 0 and five grid lines; the floor of 1 above makes a range such as 0 to
        // 0.3 use step 1.
        double power = Math.pow(10, Math.floor(Math.log10(step)));
        step = step <= power ? power : step <= 2 * power ? 2 * power : step <= 5 * power ? 5 * power : 10 * power;
        double top = Math.ceil(max / step) * step;
        double bottom = Math.floor(min / step) * step;
        // Happens only when every value is 0; adding a step keeps the scale below from dividing by
        // zero.
        if (top == bottom) {
            top += step;
        }

        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, labelFontSize, getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float left = 0;
        // Rounded because dividing the range by the step in floating point can land just under a
        // whole number.
        int lines = (int) Math.round((top - bottom) / step);
        for (int i = 0; i <= lines; i++) {
            // The label column is as wide as the widest y label, plus half a text height as a gap
            // before the plot.
            left = Math.max(left, paint.measureText(describe(bottom + i * step)));
        }
        left += textHeight / 2;
        float plotTop = textHeight / 2;
        // Leaves room under the plot for an x label and its gap; plotTop leaves half a text height
        // so the top y label is not cut off.
        float plotBottom = getHeight() - textHeight - xLabelPosGap;
        float width = getWidth() - left;
        float scale = (float) ((plotBottom - plotTop) / (top - bottom));
        // Pixel row of value 0: bottom maps to plotBottom, and bottom is zero or negative, so e.g.
        // bottom -200 at scale 0.5 puts zero 100 px above plotBottom.
        float zero = plotBottom + (float) (bottom * scale);

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i <= lines; i++) {
            double v = bottom + i * step;
            float y = plotBottom - (float) (i * step * scale);
            paint.setColor(yLineColor);
            paint.setStrokeWidth(yLineThickness);
            canvas.drawLine(left, y, getWidth(), y, paint);
            paint.setColor(labelFontColor);
            // Centres the label on the grid line: ascent is negative, so subtracting half of
            // ascent plus descent moves the baseline down by half the glyph height.
            canvas.drawText(describe(v), 0, y - (metrics.ascent + metrics.descent) / 2, paint);
        }

        // Each bar gets an equal share of the width right of the label column; with no bars the
        // loop below draws nothing.
        float slot = bars.isEmpty() ? 0 : width / bars.size();
        // The slot less the larger of the minimum gap and the two paddings, but never under
        // minBarWidth; e.g. slot 40, gap 10 and paddings 8 and 8 give 24.
        float barWidth = Math.max(minBarWidth, Math.min(slot - minBarGap, slot - barPaddingLeft - barPaddingRight));
        Path polyline = new Path();
        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            // Centre of the slot shifted by half the padding difference; paddings 8 and 4 move the
            // bar 2 px right.
            float x = left + slot * i + slot / 2 + (barPaddingLeft - barPaddingRight) / 2f;
            float y = zero - (float) (bar.value * scale);
            paint.setColor(barSelected ? bar.selectedColor : bar.color);
            // min and max let a negative bar run downward from the axis as a rectangle with its
            // top above its bottom.
            canvas.drawRect(x - barWidth / 2, Math.min(y, zero), x + barWidth / 2, Math.max(y, zero), paint);
            paint.setColor(labelFontColor);
            // A non-negative bar's label goes below the axis, its baseline pushed down by the
            // ascent; a negative bar's label goes above the axis, lifted by the descent, so
            // neither overlaps its bar.
            float labelY = bar.value >= 0 ? zero + xLabelPosGap - metrics.ascent : zero - xLabelNegGap - metrics.descent;
            canvas.drawText(bar.label, x - paint.measureText(bar.label) / 2, labelY, paint);
            if (i == 0) {
                // The first bar top starts the polyline; later tops extend it in bar order.
                polyline.moveTo(x, y);
            } else {
                polyline.lineTo(x, y);
            }
            paint.setColor(axisColor);
            // Dots are drawn per bar before the axis and polyline, so those draw over the dots.
            canvas.drawCircle(x, y, dotRadius, paint);
        }

        paint.setColor(axisColor);
        paint.setStrokeWidth(xAxisThickness);
        canvas.drawLine(left, zero, getWidth(), zero, paint);
        // Bars, dots and text were drawn in fill style; the polyline and reference lines need
        // stroke, or the path would be filled as a shape.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(polylineThickness);
        canvas.drawPath(polyline, paint);

        for (ReferenceLine line : referenceLines) {
            float y = zero - (float) (line.value * scale);
            Path path = new Path();
            path.moveTo(left, y);
            path.lineTo(getWidth(), y);
            paint.setColor(line.color);
            paint.setStrokeWidth(line.thickness);
            // The dash interval is the line's dash then gap length, starting at phase 0; the
            // effect is cleared afterwards so it does not carry onto later drawing with the shared
            // paint.
            paint.setPathEffect(new DashPathEffect(new float[]{line.dashLength, line.gapLength}, 0));
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
    }

    private String describe(double value) {
        // The default label casts to long, truncating toward zero, so 2.5 shows as 2 and -2.5 as
        // -2.
        return yValueDescriptor != null ? yValueDescriptor.getDescription(value) : String.valueOf((long) value);
    }

    /**
     * 由 y 值得到 y 标签的文字
     */
    public interface YValueDescriptor {
        String getDescription(double yValue);
    }

    /**
     * 一组柱子，从左到右
     */
    public static class BarSet {
        /**
         * Read directly by the chart, which draws bars in the order they were added.
         */
        private final List<Bar> bars = new ArrayList<>();

        public void addBar(Bar bar) {
            bars.add(bar);
        }
    }

    /**
     * 一根柱子
     */
    public static class Bar {
        public final String label;
        public final double value;
        public final int color;
        /**
         * Used instead of color while the chart's barSelected flag is set.
         */
        public final int selectedColor;
        /**
         * The item the bar stands for.
         */
        public final Object data;

        public Bar(String label, double value, int color, int selectedColor, Object data) {
            this.label = label;
            this.value = value;
            this.color = color;
            this.selectedColor = selectedColor;
            this.data = data;
        }
    }

    /**
     * 水平的虚线参考线
     */
    public static class ReferenceLine {
        public final double value;
        public final int thickness;
        public final int color;
        public final int dashLength;
        /**
         * Dash and gap lengths in pixels form the interval pair of the dash effect.
         */
        public final int gapLength;

        public ReferenceLine(double value, int thickness, int color, int dashLength, int gapLength) {
            this.value = value;
            this.thickness = thickness;
            this.color = color;
            this.dashLength = dashLength;
            this.gapLength = gapLength;
        }
    }
}
