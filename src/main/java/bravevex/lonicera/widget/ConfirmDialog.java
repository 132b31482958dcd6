/*
 * Adds nothing to ActionDialog; it shares that layout and button handling.
 */
package bravevex.lonicera.widget;

import android.content.Context;

/**
 * 确认对话框：消息与取消、确认按钮
 */
public class ConfirmDialog extends ActionDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }
}
