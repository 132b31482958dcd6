/*
 * Finds option rows by their title in the page's R.id.lv list, reads their note text, taps them,
 * and picks items in the latest dialog. Each row is located by its index in the adapter's
 * OptionItem titles and rebuilt from the adapter. Every tap idles the main looper so work the tap
 * posted is done before the caller asserts.
 */
package bravevex.lonicera.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.globe.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads and taps the rows of an option page and the items of its latest choice dialog.
 */
public class OptionRows {

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.lv);
    }

    public static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter item must be an AbstractOptionActivity.OptionItem, or this cast throws
            // ClassCastException.
            titles.add(((AbstractOptionActivity.OptionItem) adapter.getItem(i)).title);
        }
        return titles;
    }

    public static View row(Activity activity, String title) {
        // Titles are matched with equals, so with duplicate titles the first row wins. A missing
        // title fails with the full list of titles.
        int index = titles(activity).indexOf(title);
        if (index < 0) {
            throw new AssertionError("no row " + title + " in " + titles(activity));
        }
        // A null convertView makes the adapter inflate a fresh row from its current items. A click
        // on this view reaches only listeners set on the row itself, not a ListView item-click
        // listener.
        return list(activity).getAdapter().getView(index, null, list(activity));
    }

    public static AbstractOptionActivity.OptionItem item(Activity activity, String title) {
        // Returns the adapter's own item, so its disabled and checked fields show the current
        // state.
        return (AbstractOptionActivity.OptionItem) list(activity).getAdapter().getItem(titles(activity).indexOf(title));
    }

    public static String note(Activity activity, String title) {
        return ((TextView) row(activity, title).findViewById(R.id.note_tv)).getText().toString();
    }

    public static void click(Activity activity, String title) {
        row(activity, title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the item with the text in the latest dialog.
     */
    public static void choose(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Items are the direct children of R.id.dialog_items. Each child is cast to TextView and
        // must match the text exactly.
        ViewGroup items = dialog.findViewById(R.id.dialog_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(text)) {
                items.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }
}
