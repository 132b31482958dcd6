/*
 * Shows a titled list of options that a subclass defines by filling options in initOptions.
 * OptionAdapter draws each OptionItem as a row with a title, an optional note, a new flag and an
 * optional switch. On a tap the row flips a switch item, runs its listener and redraws the whole
 * list. refreshOptions rebuilds the items from scratch, so initOptions must only append and should
 * read the current settings each time it runs.
 */
package bravevex.lonicera.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.activity.TitleActivity;
import bravevex.lonicera.globe.R;

/**
 * 选项列表页：子类在 initOptions 中填充 options
 */
public abstract class AbstractOptionActivity extends TitleActivity {
    /**
     * Shared with OptionAdapter, which reads it on every getCount, getItem and getView.
     */
    protected final List<OptionItem> options = new ArrayList<>();
    private final OptionAdapter adapter = new OptionAdapter();

    public abstract String getPageTitle();

    public abstract void initOptions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before the lv list is looked up below.
        setContentView(R.layout.option_list);
        setTitle(getPageTitle());
        showTitleAction(false);
        // The items exist before the adapter is set, so the first layout already shows them.
        initOptions();
        ((ListView) findViewById(R.id.lv)).setAdapter(adapter);
    }

    /**
     * Builds the items again, so their texts and states follow the current settings.
     */
    public void refreshOptions() {
        // Without clearing, initOptions would append a second full set of items.
        options.clear();
        initOptions();
        adapter.notifyDataSetChanged();
    }

    public interface OptionClickListener {
        void onClick(View v, OptionItem optionItem);
    }

    public static class OptionItem {
        public String title;
        public String note;
        /**
         * Shown with a switch; a tap flips checked before the listener runs.
         */
        public boolean isSwitch;
        public boolean checked;
        /**
         * Greyed out and takes no taps.
         */
        public boolean disabled;
        public boolean showNewFlag;
        public OptionClickListener listener;

        /**
         * disabled and showNewFlag start false and are set on the item after it is built.
         */
        public OptionItem(String title, String note, boolean isSwitch, boolean checked, OptionClickListener listener) {
            this.title = title;
            this.note = note;
            this.isSwitch = isSwitch;
            this.checked = checked;
            this.listener = listener;
        }
    }

    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id names a place in the list, not an item, and can
            // point elsewhere after refreshOptions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every property below is set on each call; skipping one would
            // leave a recycled row with the previous item's note, flag, switch or alpha.
            if (convertView == null) {
                convertView = LayoutInflater.from(AbstractOptionActivity.this).inflate(R.layout.option_item, parent, false);
            }
            final OptionItem item = options.get(position);
            final CompoundButton switchView = convertView.findViewById(R.id.option_switch);
            TextView noteView = convertView.findViewById(R.id.note_tv);
            ((TextView) convertView.findViewById(R.id.title_tv)).setText(item.title);
            noteView.setText(item.note);
            // A null note hides its line entirely, while an empty string keeps an empty line
            // visible.
            noteView.setVisibility(item.note == null ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.new_flag).setVisibility(item.showNewFlag ? View.VISIBLE : View.GONE);
            switchView.setVisibility(item.isSwitch ? View.VISIBLE : View.GONE);
            switchView.setChecked(item.checked);
            convertView.setAlpha(item.disabled ? 0.4f : 1f);
            // A new listener is set on each bind so the click acts on the item now shown, not on
            // the one the recycled row held before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled rows still receive the click but ignore it, and no redraw follows.
                    if (item.disabled) {
                        return;
                    }
                    if (item.isSwitch) {
                        item.checked = !item.checked;
                        // The switch is set directly so it shows the new state before the redraw.
                        switchView.setChecked(item.checked);
                    }
                    if (item.listener != null) {
                        item.listener.onClick(v, item);
                    }
                    // A switch may change the state of other items.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
