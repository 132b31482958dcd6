/*
 * Shows one budget: its amount, used and left totals, a few of its transactions, a daily spending
 * chart for the budget's own period and a monthly chart for the six months ending with the current
 * month, along with toolbar actions to transfer, edit or delete it. onCreate resolves the budget
 * id from saved state, the launching intent's id or a category's budget for the current month,
 * then builds the views. reload re-reads the budget, its transactions and the chart series into
 * the activity's fields through loadBudget, and updateViews pushes them into the views. If no
 * budget loads, updateViews shows a toast and closes the screen.
 */
package bravevex.lonicera.activity.budget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bravevex.lonicera.Navigator;
import bravevex.lonicera.activity.TitleActivity;
import bravevex.lonicera.data.book.Book;
import bravevex.lonicera.data.dao.BudgetDao;
import bravevex.lonicera.data.dao.CategoryDao;
import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.data.dao.TransactionImageHelper;
import bravevex.lonicera.data.dao.TransactionStatsDao;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.Budget;
import bravevex.lonicera.model.Category;
import bravevex.lonicera.model.Currency;
import bravevex.lonicera.model.CurrencyUtils;
import bravevex.lonicera.model.DailyExpense;
import bravevex.lonicera.model.MonthlyExpense;
import bravevex.lonicera.model.Transaction;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.model.TransactionType;
import bravevex.lonicera.util.DateFormatUtils;
import bravevex.lonicera.util.DateUtils;
import bravevex.lonicera.util.DensityUtils;
import bravevex.lonicera.widget.ConfirmDialog;
import bravevex.lonicera.widget.LineChartView;
import bravevex.lonicera.widget.LinearView;

/**
 * 预算详情
 */
public class BudgetDetailActivity extends TitleActivity {
    /**
     * Account book whose month start day sets month boundaries and whose currency code sets the
     * amount symbol; read once in resolveBudgetId.
     */
    private Book book;
    private Currency currency;
    /**
     * Budget loaded by loadBudget; null when the id is -1 or the lookup finds nothing, and each
     * click handler checks for that before using it.
     */
    private Budget budget;
    /**
     * Id of the budget shown; -1 means none resolved, which makes loadBudget clear the budget and
     * updateViews close the screen.
     */
    private long budgetId;
    /**
     * Built lazily on the first delete tap, then reused; onDestroy dismisses it.
     */
    private ConfirmDialog deleteDialog;
    /**
     * Toolbar transfer action, shown by updateViews only when the budget has a category.
     */
    private ImageView transferView;
    private TextView budgetView;
    private TextView usedView;
    private TextView leftView;
    /**
     * Backing list for the adapter; loadBudget refills it in place so the adapter keeps the same
     * list object.
     */
    private List<Transaction> transactions = new ArrayList<>();
    private TransactionAdapter adapter;

    // 一些图表相关参数
    private int lineThickness;
    /**
     * Reference-line colours read once in initViews; bar colours are read through getRedColor
     * instead.
     */
    private int greenColor;
    private int redColor;
    /**
     * Both charts are set up once in initViews and refilled with bars and reference lines on every
     * updateViews.
     */
    private LineChartView dayChart;
    private LineChartView monthChart;
    private TextView expenseDayAverageView;
    private TextView budgetDayAverageView;
    private TextView expenseMonthAverageView;
    private TextView budgetMonthAverageView;
    // 每日支出
    private List<DailyExpense> dailyExpenses = new ArrayList<>();
    // 每月支出
    private List<MonthlyExpense> monthlyExpenses = new ArrayList<>();
    // 日均支出
    private double expenseDayAverage;
    // 日均预算
    private double budgetDayAverage;
    // 月均支出
    private double expenseMonthAverage;
    // 月均预算
    private double budgetMonthAverage;

    /**
     * Refresh entry point: data is loaded into fields first, then views are updated from those
     * fields, so the order of the two calls matters.
     */
    @Override
    public void reload() {
        super.reload();
        loadBudget();
        updateViews();
    }

    /**
     * Fills the budget, the averages, the transaction list and both chart series; the averages are
     * later drawn as reference lines and shown as amounts.
     */
    private void loadBudget() {
        // A -1 id leads to a null budget and an early return, so the lists keep whatever they held
        // before.
        if (budgetId != -1) {
            budget = BudgetDao.getById(getDatabase(), budgetId);
            if (budget != null) {
                // Full length of the budget's month in days, counted from the book's month start
                // day; used as divisor for the budget's daily share.
                int duration = DateUtils.getDayCount(budget.year, budget.month, book.getMonthStartDay());
                // Budget share per day; for example an amount of 3000 over a 30-day month gives
                // 100, made non-negative by abs.
                budgetDayAverage = Math.abs(budget.amount / duration);
                long now = System.currentTimeMillis();
                // Only while the current time lies inside the budget period is duration shortened
                // to the days elapsed so far; past or future budgets keep the full month length.
                if (now >= budget.startTime && now <= budget.endTime) {
                    // 如果是正在进行的预算，则以当前天数计算日均
                    duration = DateUtils.daysBetween(budget.startTime, Math.min(now, budget.endTime)) + 1;
                }
                // Spending per day, with usedAmount divided as is; for example 500 used on the
                // tenth day of an ongoing budget gives 50, while a finished budget divides by the
                // whole month.
                expenseDayAverage = budget.usedAmount / duration;
            }
        } else {
            // A missing id also clears any budget from an earlier load, so updateViews will report
            // it and close.
            budget = null;
        }
        if (budget == null) {
            return;
        }

        // Clearing before adding keeps repeated reloads from stacking duplicate rows.
        transactions.clear();
        // Transactions of the budget's period and category, where the two flags and the final
        // argument are passed straight to the DAO; a null or empty result leaves the list empty.
        List<Transaction> ts = TransactionDao.getTransactions(getDatabase(), budget.startTime, budget.endTime,
                budget.categoryId, true, false, 3);
        if (ts != null && !ts.isEmpty()) {
            transactions.addAll(ts);
        }

        dailyExpenses.clear();
        // Expense totals per day over the budget period for its category, one entry per list
        // element, feeding the day chart.
        List<DailyExpense> tempDailyExpenses = TransactionStatsDao.getDailyExpenses(getDatabase(),
                TransactionType.EXPENSE, -1, budget.startTime, budget.endTime, budget.categoryId, true, false);
        if (tempDailyExpenses != null && !tempDailyExpenses.isEmpty()) {
            dailyExpenses.addAll(tempDailyExpenses);
        }

        // Window for the month chart: the start of the current month moved back five months, so
        // the range spans six months ending with the current month.
        long startTime = DateUtils.getMonthStart(book.getMonthStartDay());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        calendar.add(Calendar.MONTH, -5);
        startTime = calendar.getTimeInMillis();
        // The window ends at the end of the current month per the book's start day.
        long endTime = DateUtils.getMonthEnd(book.getMonthStartDay());
        monthlyExpenses.clear();
        // Reset so the average is 0 when the query returns nothing.
        expenseMonthAverage = 0;
        List<MonthlyExpense> tempMonthlyExpenses = TransactionStatsDao.getMonthlyExpenses(getDatabase(),
                TransactionType.EXPENSE, -1, startTime, endTime, book.getMonthStartDay(), budget.categoryId,
                true, false);
        // Copies each month's entry into the chart series while summing their amounts.
        if (tempMonthlyExpenses != null && !tempMonthlyExpenses.isEmpty()) {
            double total = 0;
            for (int i = 0; i < tempMonthlyExpenses.size(); i++) {
                MonthlyExpense temp = tempMonthlyExpenses.get(i);
                total += temp.amount;
                monthlyExpenses.add(temp);
            }
            // Divides by a fixed 6, not by the number of returned months, so months with no rows
            // count as zero; for example two months totalling -1200 give 1200/6 with the sign
            // flipped, 200. The sign flip means negative stored totals give a positive average.
            expenseMonthAverage = -(total / 6);
        }
        // Total budgeted over the same six-month window for this category, divided by 6 and made
        // non-negative; 18000 gives 3000.
        budgetMonthAverage = Math.abs(BudgetDao.getTotalAmount(getDatabase(), startTime, endTime,
                budget.categoryId) / 6);
    }

    /**
     * Applies the loaded fields to the views, or closes the screen when no budget could be loaded.
     */
    private void updateViews() {
        if (budget != null) {
            setTitleText(budget.getName(getApplicationContext(), book));

            long categoryId = budget.categoryId;
            // Transfer shows for any category id other than -1.
            transferView.setVisibility(categoryId != -1 ? View.VISIBLE : View.GONE);

            // The adapter reads transactions directly, so this re-inflates the rows from the
            // refilled list.
            adapter.notifyDataSetChanged();

            updateSummary();
            updateDayChart();
            updateMonthChart();
        } else {
            // Reached after a missing id, a failed lookup or a deleted budget; the toast shows
            // before the activity finishes.
            showToast(R.string.budgets_not_exists);
            finish();
        }
    }

    /**
     * Writes the three totals with two decimals and colours the remaining amount by its sign.
     */
    private void updateSummary() {
        budgetView.setText(DateFormatUtils.formatNumber(budget.amount, 2));
        usedView.setText(DateFormatUtils.formatNumber(budget.usedAmount, 2));
        leftView.setText(DateFormatUtils.formatNumber(budget.leftAmount, 2));

        double left = budget.leftAmount;
        // A remaining amount of exactly 0 counts as within budget and is shown green.
        int color = getResources().getColor(left >= 0 ? R.color.green : R.color.red);
        leftView.setTextColor(color);
    }

    /**
     * 更新日图表
     */
    private void updateDayChart() {
        // Builds one bar per daily entry, in list order, each carrying its DailyExpense as the
        // bar's data.
        LineChartView.BarSet dataset = new LineChartView.BarSet();
        LineChartView.Bar bar;
        String label;
        for (int i = 0; i < dailyExpenses.size(); i++) {
            DailyExpense dailyExpense = dailyExpenses.get(i);
            // Each amount is negated before plotting, in line with the axis labels, which negate
            // the y value again.
            double value = -dailyExpense.amount;
            // Only even positions get a day label, so the first, third and fifth bars are labelled
            // and the rest stay blank to leave room on the axis.
            label = i % 2 == 0 ? ("" + dailyExpense.day) : "";
            bar = new LineChartView.Bar(label, value, getRedColor(), getRedColor(), dailyExpense);
            dataset.addBar(bar);
        }

        // Reference lines are cleared before adding, otherwise each reload would add two more
        // lines.
        dayChart.setBarSet(dataset);
        dayChart.clearReferenceLines();
        // Green line at the budget's daily share and red line at the spending per day, each with
        // its own pair of dp values passed to the chart.
        dayChart.addReferenceLine(new LineChartView.ReferenceLine(budgetDayAverage,
                lineThickness, greenColor, DensityUtils.dpToPx(getApplicationContext(), 64),
                DensityUtils.dpToPx(getApplicationContext(), 8)));
        dayChart.addReferenceLine(new LineChartView.ReferenceLine(expenseDayAverage,
                lineThickness, redColor, DensityUtils.dpToPx(getApplicationContext(), 16),
                DensityUtils.dpToPx(getApplicationContext(), 64)));
        // Redraws the chart with the new bars and lines.
        dayChart.invalidate();

        // Both averages are negated before formatting, the same sign handling the bars get.
        expenseDayAverageView.setText(DateFormatUtils.formatAmount(getApplicationContext(),
                -expenseDayAverage, 2, currency.symbol));
        budgetDayAverageView.setText(DateFormatUtils.formatAmount(getApplicationContext(),
                -budgetDayAverage, 2, currency.symbol));
    }

    /**
     * 更新月图表
     */
    private void updateMonthChart() {
        // Same pattern as the day chart, over the six monthly entries.
        LineChartView.BarSet dataset = new LineChartView.BarSet();
        LineChartView.Bar bar;
        String label;
        for (int i = 0; i < monthlyExpenses.size(); i++) {
            MonthlyExpense monthlyExpense = monthlyExpenses.get(i);
            double value = -monthlyExpense.amount;
            // Adds one to the stored month for the label, so month 0 is shown as 1; every bar is
            // labelled here.
            label = "" + (monthlyExpense.month + 1);
            bar = new LineChartView.Bar(label, value, getRedColor(), getRedColor(), monthlyExpense);
            dataset.addBar(bar);
        }

        monthChart.setBarSet(dataset);
        monthChart.clearReferenceLines();
        // Green line at the six-month budget average and red line at the six-month spending
        // average.
        monthChart.addReferenceLine(new LineChartView.ReferenceLine(budgetMonthAverage,
                lineThickness, greenColor, DensityUtils.dpToPx(getApplicationContext(), 64),
                DensityUtils.dpToPx(getApplicationContext(), 8)));
        monthChart.addReferenceLine(new LineChartView.ReferenceLine(expenseMonthAverage,
                lineThickness, redColor, DensityUtils.dpToPx(getApplicationContext(), 16),
                DensityUtils.dpToPx(getApplicationContext(), 64)));
        monthChart.invalidate();

        // Monthly averages are negated before formatting, matching the day chart's summary.
        expenseMonthAverageView.setText(DateFormatUtils.formatAmount(getApplicationContext(),
                -expenseMonthAverage, 2, currency.symbol));
        budgetMonthAverageView.setText(DateFormatUtils.formatAmount(getApplicationContext(),
                -budgetMonthAverage, 2, currency.symbol));
    }

    /**
     * Resolves the budget id before building views; data loading and view filling are left to
     * reload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget_detail);

        // May finish the activity when a category has no budget this month; initViews still runs
        // afterwards.
        resolveBudgetId(savedInstanceState);

        initViews();
    }

    /**
     * Picks the budget id from, in order, saved state, the intent's id extra, or the current
     * month's budget of the intent's category.
     */
    private void resolveBudgetId(Bundle savedInstanceState) {
        book = getBook();
        currency = CurrencyUtils.getCurrency(getApplicationContext(), book.currencyCode);

        // Saved state wins over the intent, so a recreated screen keeps the budget it showed.
        budgetId = savedInstanceState != null
                ? savedInstanceState.getLong("id", -1)
                : getIntent().getLongExtra("id", -1);
        // Any positive id is taken as is; its existence is checked later in loadBudget.
        if (budgetId > 0) {
            return;
        }

        // Without a positive category id budgetId stays as read, and loadBudget then finds no
        // budget.
        long categoryId = getIntent().getLongExtra("categoryId", -1);
        if (categoryId <= 0) {
            return;
        }

        // Moves today to the start of the book's current month so the year and month match how
        // budgets are keyed.
        int startDay = getBook().getMonthStartDay();
        Calendar calendar = Calendar.getInstance();
        DateUtils.moveToMonthStart(calendar, startDay);
        int year = DateUtils.getYear(calendar.getTimeInMillis());
        int month = DateUtils.getMonth(calendar.getTimeInMillis());
        // Looks up this category's budget for that year and month; a hit replaces budgetId.
        Budget budget = BudgetDao.getByMonth(getDatabase(), year, month, categoryId);
        if (budget != null) {
            budgetId = budget.id;
            return;
        }

        // No budget this month: the toast names the category when it still exists, otherwise a
        // generic message is shown.
        Category category = CategoryDao.getById(getDatabase(), categoryId);
        if (category != null) {
            showToast(getString(R.string.budget_no_exists_in_this_month, category.name));
        } else {
            showToast(R.string.budgets_not_exists);
        }
        finish();
    }

    /**
     * Adds the three toolbar actions, wires the summary, transaction list and link, and configures
     * both charts; none of this reads the budget itself.
     */
    private void initViews() {
        setHomeEnabled(false);

        // 转出预算
        transferView = addIconAction(R.drawable.ic_move_24dp, 0, null,
                getString(R.string.budget_transfer));
        // The three toolbar icons share the same tint and 12 dp horizontal padding.
        transferView.setColorFilter(getResources().getColor(R.color.skin_title_foreground));
        transferView.setPadding(DensityUtils.dpToPx(this, 12), 0, DensityUtils.dpToPx(this, 12), 0);
        transferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click handlers run after loading, but the budget may still be null, so each one
                // checks first.
                if (budget == null) {
                    showToast(R.string.budgets_not_exists);
                    return;
                }
                // Passes the budget's year, month and id to the transfer screen.
                Navigator.openBudgetTransfer(BudgetDetailActivity.this, budget.year, budget.month, budget.id);
            }
        });

        // 编辑预算
        ImageView editView = addIconAction(R.drawable.ic_action_edit, 0, null,
                getString(R.string.com_edit));
        editView.setPadding(DensityUtils.dpToPx(this, 12), 0, DensityUtils.dpToPx(this, 12), 0);
        editView.setColorFilter(getResources().getColor(R.color.skin_title_foreground));
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen gets the budget id and -1 for the other two arguments.
                if (budget != null) {
                    Navigator.openBudgetEdit(BudgetDetailActivity.this, budget.id, -1, -1);
                } else {
                    showToast(R.string.budgets_not_exists);
                }
            }
        });

        // 删除预算
        ImageView deleteView = addIconAction(R.drawable.ic_delete_black_24dp, 0, null,
                getString(R.string.app_delete));
        deleteView.setPadding(DensityUtils.dpToPx(this, 12), 0, DensityUtils.dpToPx(this, 12), 0);
        deleteView.setColorFilter(getResources().getColor(R.color.skin_title_foreground));
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lives inside showDeleteDialog.
                showDeleteDialog();
            }
        });

        budgetView = findViewById(R.id.budget_tv);
        usedView = findViewById(R.id.used_tv);
        leftView = findViewById(R.id.left_tv);

        // Dividers one pixel high, full width with 16 dp margins on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = DensityUtils.dpToPx(getApplicationContext(), 16);
        params.rightMargin = DensityUtils.dpToPx(getApplicationContext(), 16);
        LinearView linearView = findViewById(R.id.trans_lv);
        linearView.setDividerLayoutParams(params);
        linearView.setDividerEnabled(true);
        linearView.setDividerResource(R.color.skin_content_divider);
        // The adapter is attached before any data is loaded, so the list starts empty until reload
        // notifies it.
        adapter = new TransactionAdapter();
        linearView.setAdapter(adapter);

        TextView moreTransView = findViewById(R.id.more_trans_tv);
        moreTransView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (budget == null) {
                    showToast(R.string.budgets_not_exists);
                    return;
                }

                // Opens the full transaction list for this budget: expenses in its period, with
                // subcategories and without transfers, largest amounts first.
                TransactionFilter transactionFilter = new TransactionFilter();
                transactionFilter.title = budget.getName(getApplicationContext(), book);
                transactionFilter.type = TransactionType.EXPENSE;
                transactionFilter.startTime = budget.startTime;
                transactionFilter.endTime = budget.endTime;
                // A category is added only for a positive id, so a budget without one lists all
                // categories.
                if (budget.categoryId > 0) {
                    transactionFilter.addCategoryId(budget.categoryId);
                }
                transactionFilter.includeSubCategories = true;
                transactionFilter.includeTransfers = false;
                transactionFilter.sortOrder = TransactionFilter.SortOrder.AMOUNT_DESC;
                Navigator.openTransactions(BudgetDetailActivity.this, transactionFilter);
            }
        });

        // Line thickness of 1 dp converted to pixels.
        lineThickness = DensityUtils.dpToPx(getApplicationContext(), 1);
        greenColor = getResources().getColor(R.color.green);
        redColor = getResources().getColor(R.color.red);

        // 日图表
        dayChart = findViewById(R.id.day_chart);
        // Axis labels drop the fraction by casting to int, then flip the sign, so 150.7 shows as
        // -150.
        dayChart.setYValueDescriptor(new LineChartView.YValueDescriptor() {
            @Override
            public String getDescription(double yValue) {
                return "" + -((int) yValue);
            }
        });
        // Both charts receive the same styling, with zero minimum bar width and gap so many daily
        // bars can fit.
        dayChart.setYLineThickness(1);
        dayChart.setXAxisThickness(1);
        dayChart.setYLineColor(getResources().getColor(R.color.skin_content_foreground_hint));
        dayChart.setAxisColor(getResources().getColor(R.color.skin_content_foreground_secondary));
        dayChart.setBarPaddingRight(DensityUtils.dpToPx(getApplicationContext(), 4));
        dayChart.setBarPaddingLeft(DensityUtils.dpToPx(getApplicationContext(), 4));
        dayChart.setLabelFontSize(8);
        dayChart.setXLabelPosGap(DensityUtils.dpToPx(getApplicationContext(), 6));
        dayChart.setXLabelNegGap(DensityUtils.dpToPx(getApplicationContext(), 4));
        dayChart.setLabelFontColor(getResources().getColor(R.color.skin_content_foreground_secondary));
        dayChart.setBarSelected(false);
        dayChart.setMinBarWidth(DensityUtils.dpToPx(getApplicationContext(), 0));
        dayChart.setMinBarGap(DensityUtils.dpToPx(getApplicationContext(), 0));
        dayChart.setPolylineThickness(DensityUtils.dpToPx(getApplicationContext(), 1));
        dayChart.setDotRadius(DensityUtils.dpToPx(getApplicationContext(), 2));
        expenseDayAverageView = findViewById(R.id.expense_day_average_amount_tv);
        budgetDayAverageView = findViewById(R.id.budget_day_average_amount_tv);

        // 月图表
        monthChart = findViewById(R.id.month_chart);
        monthChart.setYValueDescriptor(new LineChartView.YValueDescriptor() {
            @Override
            public String getDescription(double yValue) {
                return "" + -((int) yValue);
            }
        });
        monthChart.setYLineThickness(1);
        monthChart.setXAxisThickness(1);
        monthChart.setYLineColor(getResources().getColor(R.color.skin_content_foreground_hint));
        monthChart.setAxisColor(getResources().getColor(R.color.skin_content_foreground_secondary));
        monthChart.setBarPaddingRight(DensityUtils.dpToPx(getApplicationContext(), 4));
        monthChart.setBarPaddingLeft(DensityUtils.dpToPx(getApplicationContext(), 4));
        monthChart.setLabelFontSize(8);
        monthChart.setXLabelPosGap(DensityUtils.dpToPx(getApplicationContext(), 6));
        monthChart.setXLabelNegGap(DensityUtils.dpToPx(getApplicationContext(), 4));
        monthChart.setLabelFontColor(getResources().getColor(R.color.skin_content_foreground_secondary));
        monthChart.setBarSelected(false);
        monthChart.setMinBarWidth(DensityUtils.dpToPx(getApplicationContext(), 0));
        monthChart.setMinBarGap(DensityUtils.dpToPx(getApplicationContext(), 0));
        monthChart.setPolylineThickness(DensityUtils.dpToPx(getApplicationContext(), 1));
        monthChart.setDotRadius(DensityUtils.dpToPx(getApplicationContext(), 2));
        expenseMonthAverageView = findViewById(R.id.expense_month_average_amount_tv);
        budgetMonthAverageView = findViewById(R.id.budget_month_average_amount_tv);
    }

    /**
     * Persists only a resolved id; without it a recreated screen goes back to the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (budgetId != -1) {
            outState.putLong("id", budgetId);
        }
    }

    /**
     * Dismissing here keeps the dialog window from outliving the activity.
     */
    @Override
    protected void onDestroy() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        super.onDestroy();
    }

    /**
     * Confirms and then deletes the current budget; without a budget it only shows a toast.
     */
    private void showDeleteDialog() {
        if (budget == null) {
            showToast(R.string.budgets_not_exists);
            return;
        }

        // The message is chosen once on creation, by whether the budget has a positive category
        // id, and reused on later shows.
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(BudgetDetailActivity.this);
            String budgetName = budget.getName(getApplicationContext(), book);
            long categoryId = budget.categoryId;
            deleteDialog.setMessage(categoryId > 0 ?
                    getString(R.string.budgets_delete_budget_hint, budgetName) :
                    getString(R.string.budgets_delete_budget_hint2, budgetName));
            // Deletes by budgetId rather than the loaded object, then reports the change and
            // closes before the toast.
            deleteDialog.setPositiveButton(R.string.app_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    BudgetDao.delete(getDatabase(), budgetId);
                    // Tells the rest of the app the data changed; the false argument is passed
                    // straight to the base class.
                    notifyDataChanged(false);
                    finish();
                    showToast(R.string.com_deleted);
                }
            });
        }
        deleteDialog.show();
    }

    /**
     * Reads the colour resource on each call; used for the fill and outline of every bar.
     */
    private int getRedColor() {
        return getResources().getColor(R.color.red);
    }

    /**
     * Feeds the shared transactions list to the list view, one row per transaction.
     */
    private class TransactionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int position) {
            return transactions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every call and convertView is ignored, so rows are never
            // recycled.
            convertView = LayoutInflater.from(BudgetDetailActivity.this).inflate(
                    R.layout.transaction_item, null);

            final Transaction transaction = transactions.get(position);

            TextView merchantView = convertView.findViewById(R.id.merchant_tv);
            TextView amountView = convertView.findViewById(R.id.amount_tv);
            TextView categoryView = convertView.findViewById(R.id.category_tv);
            TextView timeView = convertView.findViewById(R.id.time_tv);
            ImageView imageView = convertView.findViewById(R.id.image_iv);

            imageView.setColorFilter(getResources().getColor(R.color.skin_content_foreground_secondary));
            // The image icon shows only when the transaction has images in the database, which
            // costs one lookup per row.
            boolean hasImage = TransactionImageHelper.hasImages(getDatabase(), transaction.id);
            imageView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
            // Every row uses the book's currency symbol, looked up again for each row.
            Currency c = CurrencyUtils.getCurrency(getApplicationContext(), book.currencyCode);
            String amount = DateFormatUtils.formatAmount(getApplicationContext(), transaction.amount, 2, c.symbol);
            amountView.setText(amount);

            // The stored time is scaled by 1000 as a long, so the product cannot overflow an int
            // before formatting.
            String time = DateFormatUtils.formatDateTime(getApplicationContext(), transaction.time * 1000L);
            timeView.setText(time);

            amountView.setTextColor(getResources().getColor(R.color.skin_content_foreground));

            merchantView.setText(transaction.getMerchantText(getApplicationContext()));
            categoryView.setText(transaction.getCategoryText(getApplicationContext()));

            // Tapping a row opens that transaction by its id, held through the final local.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openTransaction(BudgetDetailActivity.this, transaction.id);
                }
            });

            return convertView;
        }
    }
}
