package bravevex.lonicera.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.util.DensityUtils;

/**
 * 按主题颜色生成的背景
 */
public class ThemeUtils {

    /**
     * A filled rectangle with rounded corners of the radius in dp.
     */
    public static Drawable createRoundBackground(Context context, int color, int cornerDp) {
        return createRoundBackground(color, DensityUtils.dpToPx(context, cornerDp));
    }

    /**
     * A filled rectangle with rounded corners of the radius in pixels.
     */
    public static Drawable createRoundBackground(int color, int cornerPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerPx);
        return drawable;
    }

    /**
     * A filled circle (an oval in a view that is not square).
     */
    public static Drawable createRoundDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * A one-dp outline in the colour with rounded corners of the radius in dp.
     */
    public static Drawable createBorderDrawable(Context context, int color, int cornerDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(DensityUtils.dpToPx(context, 1), color);
        drawable.setCornerRadius(DensityUtils.dpToPx(context, cornerDp));
        return drawable;
    }

    /**
     * The main button's background: green, darker while pressed, grey while disabled.
     */
    public static Drawable getButtonBackground() {
        Context context = LoniceraApplication.getInstance();
        int corner = DensityUtils.dpToPx(context, 4);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled},
                createRoundBackground(context.getResources().getColor(R.color.skin_content_foreground_hint), corner));
        states.addState(new int[]{android.R.attr.state_pressed},
                createRoundBackground(context.getResources().getColor(R.color.green_dark), corner));
        states.addState(new int[]{}, createRoundBackground(context.getResources().getColor(R.color.green), corner));
        return states;
    }
}
