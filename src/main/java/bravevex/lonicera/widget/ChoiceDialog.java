/*
 * Dialog listing text rows inflated from choice_item into a container; each row dismisses the
 * dialog and then runs its own listener.
 */
package bravevex.lonicera.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import bravevex.lonicera.globe.R;

/**
 * 选项列表对话框：点击一项后关闭并执行该项的操作
 */
public class ChoiceDialog extends Dialog {
    private final TextView titleView;
    private final ViewGroup itemsView;

    public ChoiceDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choice_dialog);
        titleView = findViewById(R.id.dialog_title_tv);
        itemsView = findViewById(R.id.dialog_items);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void addItem(String text, final View.OnClickListener listener) {
        // Inflated with the container as parent but not attached, so the row gets layout params
        // from it; addView attaches it.
        TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.choice_item, itemsView, false);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs.
                dismiss();
                listener.onClick(v);
            }
        });
        itemsView.addView(item);
    }

    /**
     * Marks the item at the index as the current choice.
     */
    public void setSelection(int index) {
        for (int i = 0; i < itemsView.getChildCount(); i++) {
            // Indexes count rows in the order added; an index outside the range clears every
            // highlight, and 0 sets a transparent background.
            itemsView.getChildAt(i).setBackgroundColor(i == index ? getContext().getResources().getColor(R.color.skin_content_divider) : 0);
        }
    }
}
