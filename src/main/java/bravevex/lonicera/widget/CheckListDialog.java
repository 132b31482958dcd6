/*
 * Wraps an AlertDialog that lists CheckableItems by name. Callers set items, mode, title and
 * listener, then call show, which builds a new dialog each time. In single mode a tap reports that
 * item at once; in multiple mode ticks are kept in a local array and written back to the items and
 * reported only on OK, so Cancel leaves the items unchanged.
 */
package bravevex.lonicera.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bravevex.lonicera.model.CheckableItem;

/**
 * 勾选列表对话框：多选时勾选后确定，单选时点一项即选定
 */
public class CheckListDialog {
    public static final int CHOICE_MULTIPLE = 0;
    public static final int CHOICE_SINGLE = 1;
    private final Context context;
    /**
     * Holds its own list; setItems replaces the content, so later changes to the caller's list do
     * not reach it.
     */
    private final List<CheckableItem> items = new ArrayList<>();
    /**
     * Defaults to multiple choice unless setChoiceMode is called before show.
     */
    private int choiceMode = CHOICE_MULTIPLE;
    private String title;
    private OnConfirmListener listener;
    private AlertDialog dialog;

    public CheckListDialog(Context context) {
        this.context = context;
    }

    public void setItems(List<? extends CheckableItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Multiple choice starts from the items' checks and sets them on confirming.
     */
    public void show() {
        String[] names = new String[items.size()];
        // Final so the click listeners can update it; during the dialog it holds the ticks, and
        // the items keep their old state.
        final boolean[] checked = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getName(context);
            checked[i] = items.get(i).isChecked();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        if (choiceMode == CHOICE_SINGLE) {
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // The listener must be set before show and receives a one-element list;
                    // AlertDialog closes itself after a tap on a plain item.
                    listener.onConfirm(Collections.singletonList(items.get(which)));
                }
            });
        } else {
            builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface d, int which, boolean isChecked) {
                    // Only the local array changes here; the items are untouched until OK.
                    checked[which] = isChecked;
                }
            }).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // Every item's checked state is set to its tick and the ticked ones are
                    // collected in item order, e.g. ticks false, true, true report the second and
                    // third items.
                    List<CheckableItem> chosen = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setChecked(checked[i]);
                        if (checked[i]) {
                            chosen.add(items.get(i));
                        }
                    }
                    listener.onConfirm(chosen);
                }
            });
        }
        // The shown dialog is kept so dismiss can close it; before the first show dismiss does
        // nothing.
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 确定时收到选中的项
     */
    public interface OnConfirmListener {

        void onConfirm(List<CheckableItem> items);
    }
}
