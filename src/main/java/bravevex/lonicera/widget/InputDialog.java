/*
 * ActionDialog that shows the edit field and passes text, hint, filter and cursor calls straight
 * through to it.
 */
package bravevex.lonicera.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * 输入对话框
 */
public class InputDialog extends ActionDialog {

    public InputDialog(Context context) {
        this(context, false);
    }

    /**
     * @param password hides what is typed
     */
    public InputDialog(Context context, boolean password) {
        super(context);
        editText.setVisibility(View.VISIBLE);
        if (password) {
            // Sets both the text class and the password variation, since a variation only has
            // meaning with its class.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    public String getInputText() {
        // Reads the text at call time, e.g. from within the confirm listener.
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /**
     * Puts the cursor at the index.
     */
    public void setSelection(int index) {
        // The index must lie within the current text length, or EditText throws.
        editText.setSelection(index);
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }
}
