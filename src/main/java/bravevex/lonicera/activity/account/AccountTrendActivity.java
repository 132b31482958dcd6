/*
 * Shows how a chosen account group's balance moved over a year, month by month, or over a month,
 * day by day, with a chart, the balance and one row per period. readArguments takes the group,
 * mode, year and month from saved state or the Intent, and initView wires the title picker and the
 * previous and next arrows. loadData then computes a TrendCalculator and its chart data in a
 * background task, and updateViews draws them. Moving the period with the arrows or changing the
 * group in the picker updates the fields and calls loadData again, and onSaveInstanceState writes
 * the keys that readArguments reads.
 */
package bravevex.lonicera.activity.account;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bravevex.android.sdk.task.BackgroundTask;
import bravevex.android.sdk.task.TaskExecutor;
import bravevex.lonicera.Navigator;
import bravevex.lonicera.activity.TitleActivity;
import bravevex.lonicera.chart.TrendData;
import bravevex.lonicera.data.dao.AccountDao;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.Account;
import bravevex.lonicera.model.AccountGroup;
import bravevex.lonicera.model.AccountGroupType;
import bravevex.lonicera.model.AccountType;
import bravevex.lonicera.model.DateMode;
import bravevex.lonicera.model.GroupItem;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.model.TrendCalculator;
import bravevex.lonicera.model.TrendItem;
import bravevex.lonicera.util.DateFormatUtils;
import bravevex.lonicera.util.DateUtils;
import bravevex.lonicera.widget.ClickListener;
import bravevex.lonicera.widget.GroupPickerDialog;
import bravevex.lonicera.widget.StatChartView;
import bravevex.lonicera.widget.ThemeUtils;

/**
 * 账户收支趋势信息
 */
public class AccountTrendActivity extends TitleActivity {
    /**
     * Used only for the month steps in moveToPrevious and moveToNext, where Calendar carries month
     * overflow into the year.
     */
    private final Calendar calendar = Calendar.getInstance();
    //账户组
    private AccountGroup accountGroup;
    //时间模式，年、月
    private DateMode dateMode;
    /**
     * Together with month, the period on show. month goes to Calendar.set, so it is Calendar's
     * 0-based month index, and it is not used in year mode.
     */
    private int year;
    private int month;

    //日期
    private TextView dateTextView;
    //余额
    private TextView balanceTextView;
    //图表
    private StatChartView chartView;
    private TrendAdapter adapter;

    private GroupPickerDialog groupDialog;

    //查询到的数据
    private TrendCalculator trendCalculator;
    /**
     * computeTrend writes this and trendCalculator inside the background task, and updateViews
     * reads them under the same lock on the activity.
     */
    private TrendData trendData;

    /**
     * The base currency code, read once in readArguments and used for every amount on the page.
     */
    private String currencyCode;

    private void moveToPrevious() {
        if (dateMode == DateMode.YEAR) {
            // Year mode steps a whole year and leaves month unchanged.
            year--;
        } else if (dateMode == DateMode.MONTH) {
            // The calendar is pinned to day 1 of the shown month before the add. For example,
            // set(2024, 0, 1) followed by add(MONTH, -1) gives December 2023, so year and month
            // are read back from the calendar rather than changed by hand.
            calendar.set(year, month, 1);
            calendar.add(Calendar.MONTH, -1);
            year = DateUtils.getYear(calendar.getTimeInMillis());
            month = DateUtils.getMonth(calendar.getTimeInMillis());
        }
        // Every step reloads the trend for the new period.
        loadData();
    }

    private void moveToNext() {
        if (dateMode == DateMode.YEAR) {
            year++;
        } else if (dateMode == DateMode.MONTH) {
            calendar. set(year, month, 1);
            // The forward step works the same way: set(2024, 11, 1) plus one month gives January
            // 2025.
            calendar.add(Calendar.MONTH, 1);
            year = DateUtils.getYear(calendar.getTimeInMillis());
            month = DateUtils.getMonth(calendar.getTimeInMillis());
        }
        loadData();
    }

    private void initView() {
        setTitleClickable(true);
        showTitleAction(false);

        // Tapping the title opens the group picker, which is how the user changes the account
        // group.
        setOnTitleClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                showGroupPicker();
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.ic_expand_more_black_18dp);
        // setCompoundDrawables uses the drawable's own bounds, so the bounds must be set first or
        // the arrow would not show. The arrow is tinted with the title colour.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        int titleColor = getResources().getColor(R.color.skin_title_foreground);
        drawable.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        getTitleView().setCompoundDrawables(null, null, drawable, null);
        getTitleView().setGravity(Gravity.CENTER_VERTICAL);

        ListView lv = (ListView) findViewById(R.id.lv);
        View headerView = LayoutInflater.from(this).inflate(R.layout.account_trend_list_header, null);
        TextView tipTextView = (TextView)LayoutInflater.from(this).inflate(R.layout.app_list_footer, null);
        tipTextView.setText(R.string.account_trends_amount_note);
        // The header with date, balance, chart and arrows scrolls with the rows, and the footer
        // holds a note on the amounts. Both are added before setAdapter, which older platform
        // versions require for header views.
        lv.addHeaderView(headerView);
        lv.addFooterView(tipTextView);

        adapter = new TrendAdapter();
        lv.setAdapter(adapter);

        balanceTextView = (TextView) headerView.findViewById(R.id.balance_tv);
        dateTextView = (TextView) headerView.findViewById(R.id.date_tv);
        chartView = (StatChartView) headerView.findViewById(R.id.chart);
        chartView.setHeightRatio(0.4f);
        chartView.setShowXLines(false);
        ImageView leftArrow = (ImageView) headerView.findViewById(R.id.last_iv);
        ImageView rightArrow = (ImageView) headerView.findViewById(R.id.next_iv);
        leftArrow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                moveToPrevious();
            }
        });
        rightArrow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                moveToNext();
            }
        });
    }

    private void loadData() {
        // The lock is held only while the task is submitted; the computation runs later in
        // doInBackground.
        synchronized (this) {
            TaskExecutor.execute(new BackgroundTask() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public Object doInBackground() {
                    // doInBackground only computes; the views are updated in onPostExecute through
                    // updateViews.
                    computeTrend();
                    return null;
                }

                @Override
                public void onPostExecute(Object result) {
                    updateViews();
                }
            }, 0L);
        }
    }

    private void computeTrend() {
        synchronized (this) {
            // Both results are replaced together under the lock, so updateViews never pairs a
            // calculator with chart data from an earlier run.
            trendCalculator = TrendCalculator.calculate(getDatabase(), accountGroup, dateMode, year, month);
            trendData = trendCalculator.toChartData(dateMode);
        }
    }

    private void readArguments(Bundle savedInstanceState) {
        // The current year and month are the fallbacks for missing or invalid values.
        int currentYear = DateUtils.getCurrentYear();
        int currentMonth = DateUtils.getCurrentMonth();
        // Saved state takes precedence over the Intent, so a recreated page keeps the period and
        // group the user moved to instead of those it was opened with.
        if (savedInstanceState != null) {
            accountGroup = (AccountGroup) savedInstanceState.getSerializable("accountGroup");
            dateMode = DateMode.fromValue(savedInstanceState.getInt("dateMode", DateMode.YEAR.value));
            year = savedInstanceState.getInt("year", currentYear);
            month = savedInstanceState.getInt("month", currentMonth);
        } else {
            Intent intent = getIntent();
            accountGroup = (AccountGroup) intent.getSerializableExtra("accountGroup");
            dateMode = DateMode.fromValue(intent.getIntExtra("dateMode", DateMode.YEAR.value));
            year = intent.getIntExtra("year", currentYear);
            month = intent.getIntExtra("month", currentMonth);
        }

        // Invalid values are replaced. Year mode needs only a positive year, while month mode
        // resets year and month together if either is invalid; for example, year 2023 with month
        // -1 becomes the current year and month.
        if (dateMode == DateMode.YEAR) {
            if (year <= 0) {
                year = currentYear;
            }
        } else if (dateMode == DateMode.MONTH) {
            if (year <= 0 || month < 0) {
                year = currentYear;
                month = currentMonth;
            }
        }

        // Without a group the page shows net assets.
        if (accountGroup == null) {
            accountGroup = new AccountGroup(AccountGroupType.NET_ASSETS);
        }

        currencyCode = getBaseCurrencyCode();
    }

    private void updateViews() {
        synchronized (this) {
            // Runs under the same lock as computeTrend, so every field it reads comes from one
            // run.
            String title = accountGroup.getName(getApplicationContext());
            setTitleText(title);

            if (dateMode == DateMode.YEAR) {
                dateTextView.setText("" + year);
            } else if (dateMode == DateMode.MONTH) {
                // Shows the 1-based month; for example, year 2024 with month index 2 shows
                // "2024.3".
                dateTextView.setText(year + "." + (month + 1));
            }

            //余额
            balanceTextView.setTextColor(trendData.getColorProvider().getColor(trendCalculator.balance));
            // The balance colour comes from the chart's colour provider, so the header matches the
            // chart. The amount is shown with 2 decimals in the base currency.
            balanceTextView.setText(DateFormatUtils.formatMoney(this, trendCalculator.balance, 2, currencyCode));

            //图表
            chartView.setChartData(trendData);

            //收支明细
            List<TrendItem> items = trendCalculator.getItems(this.getBook(), dateMode);
            // The rows are built for the current book and mode: months in year mode, days in month
            // mode.
            adapter.setItems(items);
        }
    }

    private void showGroupPicker() {
        // Any open picker is dismissed before a new one is built, so one picker shows at a time
        // and its list reflects the accounts as they are now.
        if (groupDialog != null) {
            groupDialog.dismiss();
        }

        groupDialog = new GroupPickerDialog(this);
        // Entries come in this order: net assets, assets, debt, then for each account type its
        // type group followed by that type's accounts. A type with no accounts still gets its own
        // entry, because it is added before the empty check.
        List groups = new ArrayList<>();
        groups.add(new AccountGroup(AccountGroupType.NET_ASSETS));
        groups.add(new AccountGroup(AccountGroupType.ASSETS));
        groups.add(new AccountGroup(AccountGroupType.DEBT));

        AccountType[] accountTypes = AccountType.values();
        for (int i = 0; i < accountTypes.length; i++) {
            AccountType accountType = accountTypes[i];
            groups.add(new AccountGroup(accountType));
            List<Account> accounts = AccountDao.getAccounts(getDatabase(), accountType);
            if (accounts == null || accounts.isEmpty()) {
                continue;
            }
            for (int j = 0; j < accounts.size(); j++) {
                Account account = accounts.get(j);
                groups.add(new AccountGroup(account));
            }
        }

        groupDialog.setItems(groups);
        groupDialog.setSingleSelect();
        groupDialog.setTitle(getString(R.string.home_account_tracking));
        groupDialog.setOnSelectListener(new GroupPickerDialog.GroupSelectListener() {
            @Override
            public void onSelected(List<GroupItem> groups) {
                // Under single select the first entry is the choice. An empty selection leaves the
                // group and the data as they are.
                if (groups == null || groups.isEmpty()) {
                    return;
                }
                accountGroup = (AccountGroup) groups.get(0);
                loadData();
            }
        });
        groupDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_trend);

        readArguments(savedInstanceState);
        initView();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open picker from outliving the activity's window.
        if (groupDialog != null) {
            groupDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null group is not written, and readArguments then falls back to net assets.
        if (accountGroup != null) {
            outState.putSerializable("accountGroup", accountGroup);
        }
        // These keys match the ones readArguments reads from saved state.
        outState.putInt("dateMode", dateMode.value);
        outState.putInt("year", year);
        outState.putInt("month", month);
    }

    private class TrendAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own list, so setItems with null or an empty list clears the rows.
         */
        private final List<TrendItem> items = new ArrayList<>();

        public void setItems(List<TrendItem> items) {
            this.items.clear();
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AccountTrendActivity.this).inflate(R.layout.account_trend_list_item, null);
            }

            TrendItem item = items.get(position);

            TextView nameTextView = (TextView) convertView.findViewById(R.id.name_tv);
            TextView surplusTextView = (TextView) convertView.findViewById(R.id.surplus_tv);
            TextView expenseTextView = (TextView) convertView.findViewById(R.id.expense_tv);
            TextView balanceTextView = (TextView) convertView.findViewById(R.id.balance_tv);
            View leaderView = convertView.findViewById(R.id.leader);

            // A zero surplus counts as green; for example, 0 gives green and -0.01 gives red. The
            // same colour tints the round marker and the surplus text.
            int color = item.surplus >= 0 ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red);
            leaderView.setBackground(ThemeUtils.createRoundDrawable(color));

            // Year-mode rows are named by month, month-mode rows by day.
            if (dateMode == DateMode.YEAR) {
                String name = DateFormatUtils.formatMonthName(getApplicationContext(), item.month);
                nameTextView.setText(name);
            } else if (dateMode == DateMode.MONTH) {
                String name = DateFormatUtils.formatDayName(getApplicationContext(), item.day);
                nameTextView.setText(name);
            }

            surplusTextView.setText(DateFormatUtils.formatMoney(AccountTrendActivity.this.getApplicationContext(), item.surplus,
                    2, currencyCode, true, true));
            surplusTextView.setTextColor(color);

            // Shows income and then expense, each followed by two spaces.
            expenseTextView.setText(DateFormatUtils.formatMoney(AccountTrendActivity.this.getApplicationContext(), item.income,
                    2, currencyCode, true, true) + "  " + DateFormatUtils.formatMoney(AccountTrendActivity.this.getApplicationContext(), item.expense,
                    2, currencyCode, true, true) + "  ");

            balanceTextView.setBackground(ThemeUtils.createBorderDrawable(AccountTrendActivity.this.getApplicationContext(),
                    getResources().getColor(R.color.skin_content_foreground_secondary), 16));
            // Non-VIP users see "VIP" in place of the balance, and tapping it opens the VIP page.
            // For VIP users the listener is cleared because a recycled row may still carry one
            // from an earlier bind.
            if (getAppSettings().isVip()) {
                balanceTextView.setText(getString(R.string.account_balance_amount_of,
                        DateFormatUtils.formatMoney(getApplicationContext(), item.balance, 2, currencyCode)));

                balanceTextView.setOnClickListener(null);
                balanceTextView.setClickable(false);
            } else {
                balanceTextView.setText(getString(R.string.account_balance_amount_of, "VIP"));

                balanceTextView.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        Navigator.openVip(AccountTrendActivity.this);
                    }
                });
            }

            // Set on every bind so that a recycled row acts on the item it now shows. The VIP
            // check runs at click time, not at bind time.
            convertView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (!getAppSettings().isVip()) {
                        Navigator.openVip(AccountTrendActivity.this);
                        return;
                    }

                    if (dateMode == DateMode.YEAR) {
                        // In year mode a row opens a new trend page for the same group in month
                        // mode, at that row's year and month.
                        Navigator.startAccountTrend(AccountTrendActivity.this, accountGroup, DateMode.MONTH, item.year, item.month);
                    } else if (dateMode == DateMode.MONTH) {
                        // In month mode a row opens the transactions of that day, limited to the
                        // calculator's accounts and titled with the group name.
                        TransactionFilter filter = new TransactionFilter();
                        filter.title = accountGroup.getName(getApplicationContext());
                        filter.accounts = trendCalculator.getAccounts();
                        filter.scope = TransactionFilter.Scope.BASE;
                        filter.year = item.year;
                        filter.month = item.month;
                        filter.day = item.day;
                        Navigator.openTransactions(AccountTrendActivity.this, filter);
                    }
                }
            });

            return convertView;
        }
    }
}
