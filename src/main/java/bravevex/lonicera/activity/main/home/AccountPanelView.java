/*
 * Shows a home panel listing the account groups the user tracks, each with its name, balance and a
 * small yearly chart, and lets the user pick which groups to track. init fixes a time range ending
 * with the current month, and the asynchronous loadData builds one AccountStat per tracked group
 * from the saved preferences into the volatile accounts field. showData hands that list to the
 * adapter under the same lock. Tapping the header opens a multi-choice dialog whose confirmation
 * saves the new selection and calls refresh(). Tapping a row opens the trend screen for that
 * group.
 */
package bravevex.lonicera.activity.main.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.Navigator;
import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.data.dao.AccountDao;
import bravevex.lonicera.model.Account;
import bravevex.lonicera.model.DateMode;
import bravevex.lonicera.model.MonthPeriod;
import bravevex.lonicera.model.CheckableItem;
import bravevex.lonicera.model.AccountGroup;
import bravevex.lonicera.model.AccountGroupType;
import bravevex.lonicera.model.AccountIcons;
import bravevex.lonicera.model.AccountStat;
import bravevex.lonicera.model.AccountType;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.util.ColorUtils;
import bravevex.lonicera.util.DateUtils;
import bravevex.lonicera.util.DensityUtils;
import bravevex.lonicera.util.DateFormatUtils;
import bravevex.lonicera.widget.AbstractPanelView;
import bravevex.lonicera.widget.LinearView;
import bravevex.lonicera.widget.StatChartView;
import bravevex.lonicera.widget.CheckListDialog;
import bravevex.lonicera.widget.ThemeUtils;
import bravevex.lonicera.widget.ClickListener;

/**
 * 账户统计面板视图
 */
public class AccountPanelView extends AbstractPanelView {
    /**
     * Start of the earliest month in the range, passed to every AccountStat built in loadData.
     */
    private long startTime;
    /**
     * Period start times across the whole range from DateUtils.getPeriodStarts, shared by every
     * AccountStat so all rows chart the same periods.
     */
    private List<Long> periodStarts;
    /**
     * Kept so an open dialog can be dismissed before a new one is built and when the panel is
     * released.
     */
    private CheckListDialog trackingDialog;
    private AccountAdapter adapter;
    private LinearView listView;
    /**
     * Written in loadData and read in showData, both under the lock on this; null when nothing is
     * tracked.
     */
    private volatile List<AccountStat> accounts;

    public AccountPanelView(BaseActivity activity) {
        super(activity);
    }

    /**
     * Builds a fresh dialog on every call, dismissing any previous one first. Items go in a fixed
     * order: the net assets, assets and debt groups, then for each AccountType its own group entry
     * followed by that type's accounts from the database.
     */
    private void showTrackingDialog() {
        if (trackingDialog != null) {
            trackingDialog.dismiss();
        }

        trackingDialog = new CheckListDialog(activity);

        List<AccountGroup> tracking = getUserPrefsManager().getTrackedAccounts();

        List all = new ArrayList<>();
        all.add(new AccountGroup(AccountGroupType.NET_ASSETS));
        all.add(new AccountGroup(AccountGroupType.ASSETS));
        all.add(new AccountGroup(AccountGroupType.DEBT));

        AccountType[] types = AccountType.values();
        for (int i = 0; i < types.length; i++) {
            AccountType type = types[i];
            all.add(new AccountGroup(type));

            // A type with no accounts still keeps its group entry added above; only its
            // per-account rows are skipped.
            List<Account> accounts = AccountDao.getAccounts(getWorkDatabase(), type);
            if (accounts == null || accounts.isEmpty()) {
                continue;
            }

            for (int j = 0; j < accounts.size(); j++) {
                all.add(new AccountGroup(accounts.get(j)));
            }
        }

        for (int i = 0; i < all.size(); i++) {
            AccountGroup type = (AccountGroup) all.get(i);
            // contains() matches the freshly built groups against the saved preferences through
            // AccountGroup equality, so preselection depends on how AccountGroup compares.
            type.setChecked(tracking.contains(type));//标记是否为已添加的
        }

        trackingDialog.setItems(all);
        trackingDialog.setChoiceMode(CheckListDialog.CHOICE_MULTIPLE);
        trackingDialog.setTitle(getString(R.string.home_account_tracking));
        trackingDialog.setOnConfirmListener(new CheckListDialog.OnConfirmListener() {
            @Override
            public void onConfirm(List<CheckableItem> checkedTypes) {
                // An empty confirmation saves null rather than an empty list, so loadData then
                // finds nothing tracked and leaves accounts null.
                List<AccountGroup> accountTypes = null;
                if (checkedTypes != null && !checkedTypes.isEmpty()) {
                    accountTypes = new ArrayList<>();
                    for (int i = 0; i < checkedTypes.size(); i++) {
                        AccountGroup t = (AccountGroup) checkedTypes.get(i);
                        accountTypes.add(t);
                    }
                    getUserPrefsManager().setTrackedAccounts(accountTypes);
                } else {
                    getUserPrefsManager().setTrackedAccounts(null);
                }
                // Runs after the preference is saved, so the panel reflects the new selection.
                refresh();
            }
        });
        trackingDialog.show();
    }

    @Override
    protected void init() {
        super.init();

        //计算时间范围
        MonthPeriod endMonth = new MonthPeriod(System.currentTimeMillis());
        // The range runs from the start of this earlier month to the end of the current month, and
        // startTime and periodStarts are both derived from it.
        MonthPeriod startMonth = endMonth.previous(11);
        this.startTime = startMonth.getStartTime();
        periodStarts = DateUtils.getPeriodStarts(startMonth.getStartTime(), endMonth.getEndTime(), 1);
    }

    @Override
    protected void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.more_iv);

        // The more icon is tinted green and sits on a rounded green background at alpha 50, with
        // the corner radius taken from the note font size dimension.
        imageView.setColorFilter(getResources().getColor(R.color.green));
        int corner = getResources().getDimensionPixelSize(R.dimen.font_note_size);
        imageView.setBackground(ThemeUtils.createRoundBackground(ColorUtils.withAlpha(getResources().getColor(R.color.green), 50), corner));

        findViewById(R.id.header_ll).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                showTrackingDialog();
            }
        });

        listView = (LinearView) findViewById(R.id.lv);
        // Dividers are 1px high, inset 18dp on the left and 16dp on the right.
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        dividerLayoutParams.leftMargin = DensityUtils.dpToPx(getContext(), 18);
        dividerLayoutParams.rightMargin = DensityUtils.dpToPx(getContext(), 16);
        listView.setDividerLayoutParams(dividerLayoutParams);
        listView.setDividerEnabled(true);
        listView.setDividerResource(R.color.skin_content_divider);
        adapter = new AccountAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected boolean isAsyncLoad() {
        // Returning true makes loading asynchronous, which is why loadData and showData both
        // synchronize on this.
        return true;
    }

    @Override
    protected void loadData() {
        synchronized (this) {
            // Cleared first, so an empty tracking preference produces an empty list rather than
            // leaving stale stats.
            accounts = null;
            List<AccountGroup> list = getUserPrefsManager().getTrackedAccounts();
            if (list == null || list.isEmpty()) {
                return;
            }
            // This local list shadows the field and is assigned to it only once fully built, so
            // showData never sees a half-filled list.
            List<AccountStat> accounts = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                AccountGroup group = list.get(i);
                AccountStat account = new AccountStat(getWorkDatabase(), group, startTime, periodStarts);
                accounts.add(account);
            }
            this.accounts = accounts;
        }
    }

    @Override
    protected void showData() {
        synchronized (this) {
            // The adapter copies the list into its own, and a null list empties it.
            adapter.setAccounts(accounts);
        }
    }

    @Override
    public void release() {
        super.release();

        // Dismissed so a dialog that is still open does not outlive the panel.
        if (trackingDialog != null) {
            trackingDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_panel_account;
    }

    private class AccountAdapter extends BaseAdapter {
        /**
         * Owned by the adapter and refilled by setAccounts, so later changes to the caller's list
         * do not affect the rows.
         */
        private final List<AccountStat> accounts = new ArrayList<>();

        public void setAccounts(List<AccountStat> accounts) {
            this.accounts.clear();
            if (accounts != null && !accounts.isEmpty()) {
                this.accounts.addAll(accounts);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; every field below is set again, so no data from a
            // previous position remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.home_panel_account_item, null);
            }

            ImageView iconView = (ImageView) convertView.findViewById(R.id.icon_iv);
            TextView nameView = (TextView) convertView.findViewById(R.id.name_tv);
            TextView balanceView = (TextView) convertView.findViewById(R.id.balance_tv);
            StatChartView chartView = (StatChartView) convertView.findViewById(R.id.chart);
            // Labels are hidden and the height is fixed, so the chart stays a compact sparkline
            // inside the row.
            chartView.setShowYLabels(false);
            chartView.setAutoAdjustHeight(false);
            chartView.setShowXLabels(false);

            final AccountStat account = accounts.get(position);

            nameView.setText(account.name);
            balanceView.setText(DateFormatUtils.formatNumber(account.balance, 2));
            chartView.setChartData(account.getChartData(DateMode.YEAR));

            // A single-account group with accounts shows its first account's icon. A group with an
            // account type shows that type's icon, and any other group falls back to the default
            // account icon.
            if (account.target.trackingType == AccountGroupType.SOME_ACCOUNT && account.accounts != null && !account.accounts.isEmpty()) {
                iconView.setImageResource(account.accounts.get(0).getIconResId());
            } else if (account.target.accountType != null) {
                iconView.setImageResource(account.target.accountType.getIconResId());
            } else {
                iconView.setImageResource(AccountIcons.getDefault().iconResId);
            }

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the trend screen for this row's group in year mode, passing -1 for
                    // both of the trailing arguments.
                    Navigator.startAccountTrend(activity, account.target, DateMode.YEAR, -1, -1);
                }
            });

            return convertView;
        }
    }
}
