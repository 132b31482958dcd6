/*
 * Click listener that passes a click on to onViewClick only when the interval has passed since the
 * last click passed on, timed with elapsedRealtime.
 */
package bravevex.lonicera.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * 点击监听：间隔内的重复点击被忽略
 */
public abstract class ClickListener implements View.OnClickListener {
    private final long interval;
    /**
     * -1 means no click yet, so the first click always passes.
     */
    private long lastClickTime = -1;

    public ClickListener() {
        this(1000);
    }

    /**
     * @param interval milliseconds after a click during which further clicks are ignored
     */
    public ClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Ignored clicks do not restart the window; with 1000 ms, clicks at 0, 600 and 1000 pass
        // the first and third.
        if (lastClickTime >= 0 && now - lastClickTime < interval) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
