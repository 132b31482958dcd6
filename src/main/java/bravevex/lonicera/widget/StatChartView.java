package bravevex.lonicera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import bravevex.lonicera.globe.R;
import bravevex.lonicera.stat.ChartType;
import bravevex.lonicera.stat.StatData;
import bravevex.lonicera.util.ColorUtils;
import bravevex.lonicera.util.DateFormatUtils;

/**
 * 统计图表：按标签画出统计数据各条线的折线或柱形，可填充折线下方的区域
 */
public class StatChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StatData data;
    private boolean autoAdjustHeight;
    private boolean showFilled;
    private boolean showXLines = true;
    private boolean showYLines = true;
    private boolean showYLabels = true;

    public StatChartView(Context context) {
        super(context);
    }

    public StatChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While set, the height follows the width (a third of it) instead of the layout.
     */
    public void setAutoAdjustHeight(boolean autoAdjustHeight) {
        this.autoAdjustHeight = autoAdjustHeight;
        requestLayout();
    }

    public void setShowFilled(boolean showFilled) {
        this.showFilled = showFilled;
        invalidate();
    }

    public void setShowXLines(boolean showXLines) {
        this.showXLines = showXLines;
        invalidate();
    }

    public void setShowYLines(boolean showYLines) {
        this.showYLines = showYLines;
        invalidate();
    }

    public void setShowYLabels(boolean showYLabels) {
        this.showYLabels = showYLabels;
        invalidate();
    }

    public void setData(StatData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!autoAdjustHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width / 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getLabels().isEmpty()) {
            return;
        }
        List<String> labels = data.getLabels();
        double max = 0;
        double min = 0;
        for (double[] line : data.getLines()) {
            for (double value : line) {
                max = Math.max(max, value);
                min = Math.min(min, value);
            }
        }
        if (max == min) {
            max = min + 1;
        }
        float density = getResources().getDisplayMetrics().density;
        int lineColor = getResources().getColor(R.color.skin_content_divider);
        int textColor = getResources().getColor(R.color.skin_content_foreground_hint);
        paint.setTextSize(10 * density);
        paint.setStrokeWidth(density);
        float left = showYLabels ? paint.measureText(DateFormatUtils.formatCompact(max)) + 4 * density : 0;
        float top = 6 * density;
        float bottom = getHeight() - 16 * density;
        float slot = (getWidth() - left) / labels.size();
        float scale = (float) ((bottom - top) / (max - min));
        float zero = bottom + (float) (min * scale);

        for (int i = 0; i <= 4; i++) {
            float y = bottom - (bottom - top) * i / 4;
            paint.setColor(lineColor);
            if (showYLines) {
                canvas.drawLine(left, y, getWidth(), y, paint);
            }
            paint.setColor(textColor);
            if (showYLabels) {
                canvas.drawText(DateFormatUtils.formatCompact(min + (max - min) * i / 4), 0, y, paint);
            }
        }
        int every = (labels.size() + 6) / 7;
        for (int i = 0; i < labels.size(); i++) {
            float x = left + slot * (i + 0.5f);
            paint.setColor(lineColor);
            if (showXLines) {
                canvas.drawLine(x, top, x, bottom, paint);
            }
            paint.setColor(textColor);
            if (i % every == 0) {
                canvas.drawText(labels.get(i), x - paint.measureText(labels.get(i)) / 2, getHeight() - 4 * density, paint);
            }
        }

        int color = data.getColorProvider().getAmountColor(data.getTotal());
        for (double[] line : data.getLines()) {
            Path path = new Path();
            paint.setColor(color);
            for (int i = 0; i < line.length; i++) {
                float x = left + slot * (i + 0.5f);
                float y = zero - (float) (line[i] * scale);
                if (data.getChartType() == ChartType.BAR) {
                    canvas.drawRect(x - slot * 0.3f, Math.min(y, zero), x + slot * 0.3f, Math.max(y, zero), paint);
                } else if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            if (data.getChartType() == ChartType.LINE) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
                if (showFilled) {
                    path.lineTo(left + slot * (line.length - 0.5f), zero);
                    path.lineTo(left + slot * 0.5f, zero);
                    paint.setColor(ColorUtils.withAlpha(color, 50));
                    canvas.drawPath(path, paint);
                }
            }
        }
    }
}
