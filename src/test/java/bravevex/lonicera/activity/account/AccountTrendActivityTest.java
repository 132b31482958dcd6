/*
 * Seeds the Fixtures transactions, then opens AccountTrendActivity for a year or a month of 2024
 * and reads its summary and list rows. The tests cover stepping between periods, picking another
 * account group from the title dialog, and what a row tap does with and without the vip
 * preference. Texts are awaited with Fixtures.await because the screen loads its data in the
 * background.
 */
package bravevex.lonicera.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import bravevex.lonicera.Fixtures;
import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.DateMode;
import bravevex.lonicera.model.TransactionFilter;

import static bravevex.lonicera.Fixtures.await;
import static bravevex.lonicera.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTrendActivityTest {

    @Before
    public void setUp() {
        Fixtures.addTransactions();
    }

    /**
     * Year views are started with month -1, while month 0 opens January, shown as 2024.1.
     */
    private static AccountTrendActivity start(DateMode mode, int month) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountTrendActivity.class)
                .putExtra("dateMode", mode.value).putExtra("year", 2024).putExtra("month", month);
        return Robolectric.buildActivity(AccountTrendActivity.class, intent).setup().get();
    }

    private static View row(AccountTrendActivity activity, int index) {
        ListView list = activity.findViewById(R.id.lv);
        // Adapter position 0 is skipped, so index 0 is the first period row. That is January in
        // the year view and day 1 in the month view, where index 19 is day 20.
        return list.getAdapter().getView(index + 1, null, list);
    }

    private static String rowText(AccountTrendActivity activity, int index) {
        View row = row(activity, index);
        // Trimming only touches the ends of the first three texts once joined; the balance text is
        // appended as it is.
        return (text(row, R.id.name_tv) + " " + text(row, R.id.surplus_tv) + " " + text(row, R.id.expense_tv)).trim()
                + " " + text(row, R.id.balance_tv);
    }

    @Test
    public void showsTheYearOrMonthOfNetAssetsAndStepsAcrossYearEnds() throws Exception {
        AccountTrendActivity activity = start(DateMode.YEAR, -1);
        View root = activity.getWindow().getDecorView();
        await(root, R.id.date_tv, "2024");
        assertEquals("Net assets", text(root, R.id.title_tv));
        // Net assets are 100 of income less the 10 and 30 of January expenses, and the 50 transfer
        // only moves money between the book's own accounts.
        assertEquals("$60.00", text(root, R.id.balance_tv));
        assertEquals("January -40.00 0.00  -40.00 Balance VIP", rowText(activity, 0));
        assertEquals("February +100.00 +100.00  0.00 Balance VIP", rowText(activity, 1));
        root.findViewById(R.id.next_iv).performClick();
        await(root, R.id.date_tv, "2025");
        assertEquals("$60.00", text(root, R.id.balance_tv));

        activity = start(DateMode.MONTH, 0);
        root = activity.getWindow().getDecorView();
        await(root, R.id.date_tv, "2024.1");
        assertEquals("Day 20 -30.00 0.00  -30.00 Balance VIP", rowText(activity, 19));
        root.findViewById(R.id.last_iv).performClick();
        // The month before January has no earlier transactions, so net assets there are $0.00.
        await(root, R.id.date_tv, "2023.12");
        assertEquals("$0.00", text(root, R.id.balance_tv));
    }

    @Test
    public void theTitlePicksAnotherGroup() throws Exception {
        View root = start(DateMode.YEAR, -1).getWindow().getDecorView();
        await(root, R.id.balance_tv, "$60.00");
        root.findViewById(R.id.title_tv).performClick();
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals("[Net assets, Assets, Debt, Cash, Cash, Debit card, Debit card, Credit card, Virtual account, Investment,"
                + " Receivable, Payable]", Arrays.toString(dialog.getItems()));
        // Item 6 is the second Debit card entry. Its 120 is 100 of income plus the 50 transferred
        // in, less the 30 spent from it.
        dialog.clickOnItem(6);
        await(root, R.id.balance_tv, "$120.00");
        assertEquals("Debit card", text(root, R.id.title_tv));
    }

    @Test
    public void aRowOpensTheMonthOrTheDaysTransactionsForVipOnly() throws Exception {
        AccountTrendActivity activity = start(DateMode.YEAR, -1);
        await(activity.getWindow().getDecorView(), R.id.date_tv, "2024");
        row(activity, 1).performClick();
        // Without the vip preference, both the row and its balance lead to the VIP action instead
        // of a detail screen.
        assertEquals("bravevex.lonicera.action.VIP", shadowOf(activity).getNextStartedActivity().getAction());
        row(activity, 1).findViewById(R.id.balance_tv).performClick();
        assertEquals("bravevex.lonicera.action.VIP", shadowOf(activity).getNextStartedActivity().getAction());

        // A row made after this put shows the real balance without a reload, so the flag is read
        // each time a row is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).edit().putBoolean("vip", true).commit();
        assertEquals("February +100.00 +100.00  0.00 Balance $60.00", rowText(activity, 1));
        row(activity, 1).performClick();
        Intent month = shadowOf(activity).getNextStartedActivity();
        // The started intent opens February's month view. Its fifth row is day 5, which holds only
        // the transfer, so the row's filter counts one transaction.
        activity = Robolectric.buildActivity(AccountTrendActivity.class, month).setup().get();
        await(activity.getWindow().getDecorView(), R.id.date_tv, "2024.2");
        row(activity, 4).performClick();
        TransactionFilter filter = (TransactionFilter) shadowOf(activity).getNextStartedActivity().getSerializableExtra("transactionView");
        assertEquals(1, TransactionDao.count(activity.getDatabase(), filter));
    }
}
