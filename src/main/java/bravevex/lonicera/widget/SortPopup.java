/*
 * Builds a popup holding a vertical list of text items. Callers add items with addItem and then
 * show it under an anchor view. A click on an item first dismisses the popup and then runs the
 * caller's listener with the clicked item view.
 */
package bravevex.lonicera.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import bravevex.lonicera.globe.R;

/**
 * 排序方式的弹出菜单：点击一项后关闭并执行该项的操作
 */
public class SortPopup {
    private final PopupWindow popupWindow;
    private final LinearLayout itemsView;

    public SortPopup(Context context) {
        itemsView = new LinearLayout(context);
        itemsView.setOrientation(LinearLayout.VERTICAL);
        itemsView.setBackground(new ColorDrawable(context.getColor(R.color.popup_background)));
        // The last argument makes the popup focusable, and with outside touches enabled a tap
        // outside the window closes it.
        popupWindow = new PopupWindow(itemsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
    }

    public void addItem(String text, final View.OnClickListener listener) {
        // Inflating against the list without attaching keeps the layout's own params; the view is
        // added below once its click handler is set.
        TextView item = (TextView) LayoutInflater.from(itemsView.getContext()).inflate(R.layout.choice_item, itemsView, false);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                listener.onClick(v);
            }
        });
        itemsView.addView(item);
    }

    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }
}
