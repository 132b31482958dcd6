/*
 * Robolectric tests for the budget detail screen, opened either by budget id or by a category id
 * for the current month. They build on the Fixtures transactions plus budgets and expenses
 * inserted straight into the database. The tests check the title, the used and left amounts and
 * their colour, the day and month averages, the three largest expenses, closing when no budget is
 * found, deleting after confirming, and months that run from the book's month start day, including
 * direct TransactionStatsDao queries. Budget times are stored in milliseconds and transaction
 * times in seconds, which the helpers keep apart.
 */
package bravevex.lonicera.activity.budget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import bravevex.lonicera.Fixtures;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.Navigator;
import bravevex.lonicera.data.dao.TransactionStatsDao;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.DailyExpense;
import bravevex.lonicera.model.MonthlyExpense;
import bravevex.lonicera.model.TransactionType;
import bravevex.lonicera.widget.ActionDialog;
import bravevex.lonicera.widget.LinearView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BudgetDetailActivityTest {
    private SQLiteDatabase db;
    /**
     * Taken once per test instance so every helper and assertion uses the same current year and
     * month.
     */
    private final Calendar now = Calendar.getInstance();
    private final int year = now.get(Calendar.YEAR);
    private final int month = now.get(Calendar.MONTH);

    @Before
    public void addTransactions() {
        db = Fixtures.addTransactions();
    }

    /**
     * The budget runs from startDay of the month to one millisecond before the same day a month
     * later; for example, February 10, 2024 ends at March 10 minus 1 ms. Returns the new row id.
     */
    private long addBudget(int year, int month, int startDay, long categoryId, double amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, startDay);
        ContentValues values = new ContentValues();
        values.put("year", year);
        values.put("month", month);
        values.put("category_id", categoryId);
        values.put("amount", amount);
        values.put("start_time", calendar.getTimeInMillis());
        calendar.add(Calendar.MONTH, 1);
        values.put("end_time", calendar.getTimeInMillis() - 1);
        return db.insertOrThrow("budgets", null, values);
    }

    private void addExpense(long id, double amount, long category, int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // A minute of 59 also sets 59 seconds, so 23:59 becomes the last second of the day; that
        // tests the edge of a period.
        calendar.set(year, month, day, hour, minute, minute == 59 ? 59 : 0);
        // Time is divided by 1000 because transactions store seconds; type 0 and account 1 are
        // used for every expense.
        db.execSQL("INSERT INTO transactions (id, type, amount, category_id, account_id, time, create_time) VALUES (?, 0, ?, ?, 1, ?, ?)",
                new Object[]{id, amount, category, calendar.getTimeInMillis() / 1000, calendar.getTimeInMillis() / 1000});
    }

    private static BudgetDetailActivity open(String key, long value) {
        // The screen reads either "id" or "categoryId" from the intent, set here as a long extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BudgetDetailActivity.class).putExtra(key, value);
        return Robolectric.buildActivity(BudgetDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, so views outside the content view are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBudgetItsLargestExpensesAndAverages() {
        // A Food budget of 310 for January 2024, whose used 95 is 50 + 30 + 10 + 5; the 99 on
        // February 1 falls outside the month.
        long id = addBudget(2024, Calendar.JANUARY, 1, 1, 310);
        addExpense(11, 5, 1, 2024, Calendar.JANUARY, 5, 9, 0);
        addExpense(12, 50, 1, 2024, Calendar.JANUARY, 31, 23, 59);
        addExpense(13, 99, 1, 2024, Calendar.FEBRUARY, 1, 0, 0);
        // Six months up to this one: budgets 600 and 300, expenses 60 and 24.
        addBudget(year, month, 1, 1, 600);
        Calendar earlier = (Calendar) now.clone();
        earlier.add(Calendar.MONTH, -5);
        // Five months before the current one, so the current budget and this one both fall in the
        // six-month window.
        addBudget(earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), 1, 1, 300);
        addExpense(14, 60, 1, year, month, 1, 0, 0);
        earlier.add(Calendar.MONTH, 2);
        // Moved forward two months, to three months before now, and booked under category 8 rather
        // than 1.
        addExpense(15, 24, 8, earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), 1, 0, 0);

        BudgetDetailActivity activity = open("id", id);
        assertEquals("Food budget 2024-01", text(activity, R.id.title_tv));
        assertEquals("310.00", text(activity, R.id.budget_tv));
        assertEquals("95.00", text(activity, R.id.used_tv));
        assertEquals("215.00", text(activity, R.id.left_tv));
        assertEquals(activity.getResources().getColor(R.color.green), ((TextView) activity.findViewById(R.id.left_tv)).getCurrentTextColor());
        // A past budget spreads both over its 31 days.
        assertEquals("$-10.00", text(activity, R.id.budget_day_average_amount_tv));
        // 95 / 31 = 3.0645, shown as 3.06, while 310 / 31 gives the budget's 10.00.
        assertEquals("$-3.06", text(activity, R.id.expense_day_average_amount_tv));
        assertEquals("$-150.00", text(activity, R.id.budget_month_average_amount_tv));
        // Month averages over six months: (600 + 300) / 6 = 150 and (60 + 24) / 6 = 14.
        assertEquals("$-14.00", text(activity, R.id.expense_month_average_amount_tv));

        // The three largest, with dividers between them.
        LinearView list = activity.findViewById(R.id.trans_lv);
        // Three rows and two dividers make five children.
        assertEquals(5, list.getChildCount());
        String[] amounts = {"$50.00", "$30.00", "$10.00"};
        for (int i = 0; i < 3; i++) {
            assertEquals(amounts[i], text(list.getChildAt(2 * i), R.id.amount_tv));
        }
        assertEquals("Snacks", text(list.getChildAt(2), R.id.category_tv));
        list.getChildAt(0).performClick();
        // The first row is the 50 expense, whose id is 12.
        assertEquals(12, shadowOf(activity).getNextStartedActivity().getLongExtra("id", 0));
    }

    @Test
    public void opensThisMonthsBudgetOfTheCategoryAndAveragesSpendingOverTheDaysSoFar() {
        // The current month's Food budget is found through category 1, while the 60 spent is
        // booked under category 8.
        addBudget(year, month, 1, 1, 600);
        addExpense(11, 60, 8, year, month, 1, 0, 0);
        BudgetDetailActivity activity = open("categoryId", 1);
        assertEquals(String.format("Food budget %d-%02d", year, month + 1), text(activity, R.id.title_tv));
        // The current month's spending is divided by the days elapsed so far, whereas the budget
        // is divided by all the days in the month.
        assertEquals(String.format("$-%.2f", 60.0 / now.get(Calendar.DAY_OF_MONTH)), text(activity, R.id.expense_day_average_amount_tv));
        assertEquals(String.format("$-%.2f", 600.0 / now.getActualMaximum(Calendar.DAY_OF_MONTH)),
                text(activity, R.id.budget_day_average_amount_tv));
    }

    @Test
    public void aWholeBudgetCountsOnlyExpensesAndShowsOverspendingInRed() {
        // February's income and transfer do not count.
        addExpense(11, 40, 2, 2024, Calendar.FEBRUARY, 15, 9, 0);
        // Category -1 makes the budget cover the whole book, and its title uses the book's name.
        BudgetDetailActivity activity = open("id", addBudget(2024, Calendar.FEBRUARY, 1, -1, 30));
        assertEquals("My book budget 2024-02", text(activity, R.id.title_tv));
        assertEquals("40.00", text(activity, R.id.used_tv));
        // 30 − 40 leaves −10, shown in red.
        assertEquals("-10.00", text(activity, R.id.left_tv));
        assertEquals(activity.getResources().getColor(R.color.red), ((TextView) activity.findViewById(R.id.left_tv)).getCurrentTextColor());
    }

    @Test
    public void closesWithoutABudget() {
        // Category 2 has no budget this month, so the screen toasts and finishes.
        BudgetDetailActivity activity = open("categoryId", 2);
        assertEquals("No budget for Transport this month", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity = open("id", 99);
        assertEquals("The budget does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletesAfterConfirmingAndActionsOpenTheirPages() {
        long id = addBudget(2024, Calendar.MARCH, 1, 1, 100);
        // A second screen on the same budget checks that deleting from one also closes the other.
        BudgetDetailActivity other = open("id", id);
        BudgetDetailActivity activity = open("id", id);
        ViewGroup actions = activity.findViewById(R.id.title_actions);
        actions.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Navigator.ACTION_PREFIX + "BUDGET_TRANSFER", intent.getAction());
        // The month extra is Calendar.MARCH, which is zero-based and therefore 2.
        assertEquals(2, intent.getIntExtra("month", 0));
        assertEquals(id, intent.getLongExtra("id", 0));
        actions.getChildAt(1).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Navigator.ACTION_PREFIX + "BUDGET_EDIT", intent.getAction());
        assertEquals(id, intent.getLongExtra("id", 0));

        // The third action asks first; the row is only deleted once the dialog is confirmed.
        actions.getChildAt(2).performClick();
        ActionDialog dialog = (ActionDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "budgets"));
        dialog.getConfirmButton().performClick();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "budgets"));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The other page was told and closed on the gone budget.
        assertTrue(other.isFinishing());
    }

    @Test
    public void bookMonthsRunFromTheMonthStartDay() {
        // Sets the current book's month start day to 10, so its months run from the 10th to the
        // 9th.
        LoniceraApplication.getInstance().getBook().monthStartDay = 10;
        addExpense(11, 7, 1, 2024, Calendar.FEBRUARY, 9, 23, 59);
        addExpense(12, 11, 1, 2024, Calendar.FEBRUARY, 10, 0, 0);
        addExpense(13, 13, 2, 2024, Calendar.MARCH, 9, 23, 59);
        addExpense(14, 17, 2, 2024, Calendar.MARCH, 10, 0, 0);
        BudgetDetailActivity activity = open("id", addBudget(2024, Calendar.FEBRUARY, 10, -1, 290));
        // Only the 11 on February 10 and the 13 on March 9 fall in the budget; 7 is a second too
        // early and 17 is on the next start day.
        assertEquals("24.00", text(activity, R.id.used_tv));
        // February 10 to March 9, 2024: 29 days.
        assertEquals("$-10.00", text(activity, R.id.budget_day_average_amount_tv));

        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2024, Calendar.JANUARY, 10);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 2);
        // Two book months from January 10 up to one millisecond before March 10, using month start
        // day 10 and every category (-1).
        List<MonthlyExpense> months = TransactionStatsDao.getMonthlyExpenses(db, TransactionType.EXPENSE, -1,
                start.getTimeInMillis(), end.getTimeInMillis() - 1, 10, -1, true, false);
        assertEquals(2, months.size());
        assertEquals(Calendar.JANUARY, months.get(0).month);
        // The January 10 to February 9 period includes the 7 spent on February 9 at 23:59:59.
        assertEquals(-47, months.get(0).amount, 0.001);
        assertEquals(-24, months.get(1).amount, 0.001);
        // Days from January 10 to March 9, of Food and Snacks.
        List<DailyExpense> days = TransactionStatsDao.getDailyExpenses(db, TransactionType.EXPENSE, -1,
                start.getTimeInMillis(), end.getTimeInMillis() - 1, 1, true, false);
        // 22 January days, 29 February days and 9 March days make 60; index 10 is January 20,
        // index 30 is February 9 and index 31 is February 10.
        assertEquals(60, days.size());
        assertEquals(10, days.get(0).day);
        assertEquals(-30, days.get(10).amount, 0.001);
        assertEquals(-7, days.get(30).amount, 0.001);
        assertEquals(-11, days.get(31).amount, 0.001);
    }
}
