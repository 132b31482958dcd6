/*
 * Custom dialog built from action_dialog: the constructor drops the platform title bar, binds the
 * title, message, edit field and two buttons, and makes cancel dismiss. Title and message become
 * visible only when set. Confirm gets its listener through setConfirmButton, setPositiveListener
 * or setPositiveButton, each replacing the last, and closing the dialog on confirm is left to that
 * listener. editText is protected so subclasses can show and use it.
 */
package bravevex.lonicera.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import bravevex.lonicera.globe.R;

/**
 * 带标题、消息、取消与确认按钮的对话框。取消关闭对话框；确认只执行其监听。
 */
public class ActionDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final TextView cancelButton;
    private final TextView confirmButton;
    protected final EditText editText;

    public ActionDialog(Context context) {
        super(context);
        // Must come before setContentView, since the platform rejects a window feature requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.action_dialog);
        titleView = findViewById(R.id.dialog_title_tv);
        messageView = findViewById(R.id.dialog_message_tv);
        editText = findViewById(R.id.dialog_edit);
        cancelButton = findViewById(R.id.dialog_cancel);
        confirmButton = findViewById(R.id.dialog_confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only built-in way the buttons close the dialog; confirm has no such handler.
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the resource through the dialog's context, then shows it like setMessage.
     */
    public void setMessageRes(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }

    /**
     * Replaces any confirm listener set before; a null listener leaves the button with no click
     * action.
     */
    public void setConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(listener);
    }

    /**
     * Changes the text only; the current listener stays.
     */
    public void setPositiveText(int textId) {
        confirmButton.setText(textId);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setConfirmButton(getContext().getString(textId), listener);
    }
}
