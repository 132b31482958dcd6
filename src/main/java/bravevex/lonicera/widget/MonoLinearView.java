/*
 * Lays out the adapter's items as a grid inside the vertical LinearView. Each grid row is a
 * horizontal LinearLayout holding columnCount equally weighted cells, and the gaps between them
 * are set as margins. Every setter stores its value and calls fill. Fill drops all child views and
 * asks the adapter for fresh views with no convertView.
 */
package bravevex.lonicera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 由适配器填充的网格：固定列数，列间与行间可留空
 */
public class MonoLinearView extends LinearView {
    private int columnCount = 1;
    private int dividerHorizontal;
    private int dividerVertical;

    public MonoLinearView(Context context) {
        this(context, null);
    }

    public MonoLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnCount(int columnCount) {
        // Counts below 1 are raised to 1, so the loop in fill always moves forward by at least one
        // item.
        this.columnCount = Math.max(1, columnCount);
        fill();
    }

    /**
     * @param px the gap between two columns
     */
    public void setDividerHorizontal(int px) {
        dividerHorizontal = px;
        fill();
    }

    /**
     * @param px the gap between two rows
     */
    public void setDividerVertical(int px) {
        dividerVertical = px;
        fill();
    }

    /**
     * Fills the grid row by row.
     */
    @Override
    protected void fill() {
        removeAllViews();
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // Each pass takes the next columnCount positions; 7 items in 3 columns give rows starting
        // at 0, 3 and 6.
        for (int start = 0; start < count; start += columnCount) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The row gap is a top margin on every row but the first, so no space is added above
            // the grid.
            rowParams.topMargin = start > 0 ? dividerVertical : 0;
            addView(row, rowParams);
            for (int column = 0; column < columnCount; column++) {
                int position = start + column;
                // Empty cells keep the last row's items as wide as the others.
                View cell = position < count ? adapter.getView(position, null, row) : new View(getContext());
                // Width 0 with weight 1 shares the row's width evenly among the cells.
                LayoutParams cellParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                cellParams.leftMargin = column > 0 ? dividerHorizontal : 0;
                row.addView(cell, cellParams);
            }
        }
    }
}
