/*
 * ImageView drawn through a clip whose bottom edge is a curve, rebuilt from the current size on
 * every draw.
 */
package bravevex.lonicera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 底边为贝塞尔弧线的图片（头部背景）
 */
public class BezierImageView extends ImageView {
    private final Path clip = new Path();

    public BezierImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While true the height follows the image's aspect ratio; false keeps the layout's height.
     */
    public void setFitImageSize(boolean fitImageSize) {
        setAdjustViewBounds(fitImageSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With height 100 the sides end at 80 and the control point sits at 120, below the view,
        // so the curve sags to 100 at the middle.
        int curve = getHeight() / 5;
        clip.reset();
        clip.lineTo(getWidth(), 0);
        clip.lineTo(getWidth(), getHeight() - curve);
        clip.quadTo(getWidth() / 2f, getHeight() + curve, 0, getHeight() - curve);
        clip.close();
        // save and restore confine the clip to this draw.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
