package bravevex.lonicera.util;

import android.widget.EditText;

/**
 * 视图的小工具
 */
public class ViewUtils {

    /**
     * Sets the text and puts the cursor after it.
     */
    public static void setText(EditText view, String text) {
        view.setText(text);
        view.setSelection(view.length());
    }
}
