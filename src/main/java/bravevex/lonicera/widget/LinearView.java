package bravevex.lonicera.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 由适配器填充的竖直列表，不滚动，行间可加分隔线
 */
public class LinearView extends LinearLayout {
    private Adapter adapter;
    private boolean dividerEnabled;
    private int dividerResource;
    private LinearLayout.LayoutParams dividerLayoutParams;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public LinearView(Context context) {
        this(context, null);
    }

    public LinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows one row per item; the rows are made again whenever the adapter's data changes.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
        fill();
    }

    /**
     * @param resId a colour or drawable drawn as the line between two rows
     */
    public void setDividerResource(int resId) {
        dividerResource = resId;
        fill();
    }

    /**
     * The size and margins of each divider; by default the full width and one pixel high.
     */
    public void setDividerLayoutParams(LinearLayout.LayoutParams params) {
        dividerLayoutParams = params;
        fill();
    }

    /**
     * Makes the rows again from the adapter; subclasses lay the items out their own way.
     */
    protected void fill() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i > 0 && dividerEnabled) {
                View divider = new View(getContext());
                if (dividerResource != 0) {
                    divider.setBackgroundResource(dividerResource);
                }
                addView(divider, dividerLayoutParams != null ? new LinearLayout.LayoutParams(dividerLayoutParams)
                        : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
            addView(adapter.getView(i, null, this));
        }
    }
}
