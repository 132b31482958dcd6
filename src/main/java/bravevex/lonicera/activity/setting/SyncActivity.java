/*
 * Builds the sync settings page from three rows: an automatic-sync switch, a Wi-Fi-only switch,
 * and an interval row that opens a ChoiceDialog. The switches write their checked state straight
 * to the book settings, and the automatic-sync switch enables or disables the other two rows. The
 * interval dialog is built once, reused, and dismissed in onDestroy.
 */
package bravevex.lonicera.activity.setting;

import android.view.View;

import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.SyncIntervalOption;
import bravevex.lonicera.widget.ChoiceDialog;

/**
 * 同步设置
 *
 */
public class SyncActivity extends AbstractOptionActivity {
    private ChoiceDialog intervalDialog;

    /**
     * Unlike the dialogs in OptionActivity, every pick here is saved and the rows refreshed, even
     * when the chosen interval is already stored.
     */
    private void showIntervalDialog() {
        if (intervalDialog != null) {
            intervalDialog.show();
            return;
        }

        intervalDialog = new ChoiceDialog(this);
        intervalDialog.setTitle(R.string.setting_sync_interval);
        final SyncIntervalOption[] intervals = SyncIntervalOption.values();
        for (int i = 0; i < intervals.length; i++) {
            final int index = i;
            intervalDialog.addItem(intervals[i].getLabel(getApplicationContext()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SyncIntervalOption interval = intervals[index];
                    getBookSettings().setSyncInterval(interval);
                    refreshOptions();
                }
            });
        }

        intervalDialog.setCancelable(true);
        intervalDialog.setCanceledOnTouchOutside(true);
        intervalDialog.show();
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.setting_sync);
    }

    @Override
    public void initOptions() {
        // Created before the automatic-sync row so that row's listener can capture it as a final
        // local.
        final OptionItem onlyWifi = new OptionItem(getString(R.string.setting_sync_only_wifi), null,
                true, getBookSettings().isSyncOnlyWifi(), new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                // Stores optionItem.checked as it stands when the listener runs.
                getBookSettings().setSyncOnlyWifi(optionItem.checked);
            }
        });

        final OptionItem interval = new OptionItem(getString(R.string.setting_sync_interval),
                getBookSettings().getSyncInterval().getLabel(getApplicationContext()), false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                showIntervalDialog();
            }
        });

        OptionItem auto = new OptionItem(getString(R.string.setting_sync_auto),
                getString(R.string.setting_sync_auto_hint), true, getBookSettings().isAutoSync(), new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                getBookSettings().setAutoSync(optionItem.checked);
                // Both dependent rows follow the switch: turning it off disables them and turning
                // it on enables them.
                onlyWifi.disabled = !optionItem.checked;
                interval.disabled = !optionItem.checked;
            }
        });
        // The initial state comes from the stored auto-sync flag, so with auto sync off both rows
        // start disabled.
        onlyWifi.disabled = !auto.checked;
        interval.disabled = !auto.checked;

        // Added in this order so the switch sits above the two rows it controls.
        options.add(auto);
        options.add(onlyWifi);
        options.add(interval);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (intervalDialog != null) {
            intervalDialog.dismiss();
            intervalDialog = null;
        }
    }
}
