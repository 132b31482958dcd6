/*
 * CheckListDialog whose confirm listener is adapted to receive GroupItems; the raw cast relies on
 * every item passed to setItems being a GroupItem.
 */
package bravevex.lonicera.widget;

import android.content.Context;

import java.util.List;

import bravevex.lonicera.model.CheckableItem;
import bravevex.lonicera.model.GroupItem;

/**
 * 分组选择对话框：依次列出各分组与其下的项
 */
public class GroupPickerDialog extends CheckListDialog {

    public GroupPickerDialog(Context context) {
        super(context);
    }

    /**
     * A tap on an item chooses it.
     */
    public void setSingleSelect() {
        setChoiceMode(CHOICE_SINGLE);
    }

    public void setOnSelectListener(final GroupSelectListener listener) {
        setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm(List<CheckableItem> items) {
                // The raw-list cast converts no elements, so an item that is not a GroupItem fails
                // only where the listener reads it as one.
                listener.onSelected((List) items);
            }
        });
    }

    /**
     * 选定时收到选中的项
     */
    public interface GroupSelectListener {

        void onSelected(List<GroupItem> groups);
    }
}
