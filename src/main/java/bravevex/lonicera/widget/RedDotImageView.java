/*
 * Draws a normal ImageView and, while showDot is set, a filled red circle in its top-right corner.
 * setShowDot invalidates, so the next onDraw adds or drops the dot.
 */
package bravevex.lonicera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import bravevex.lonicera.globe.R;

/**
 * 右上角可显示红点的图标
 */
public class RedDotImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showDot;

    public RedDotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.red, null));
    }

    public boolean isShowDot() {
        return showDot;
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {
            // The radius is an eighth of the shorter side, and the centre sits one radius in from
            // the right and top edges; a 64 by 48 view gets radius 6 touching both edges.
            float radius = Math.min(getWidth(), getHeight()) / 8f;
            canvas.drawCircle(getWidth() - radius, radius, radius, paint);
        }
    }
}
