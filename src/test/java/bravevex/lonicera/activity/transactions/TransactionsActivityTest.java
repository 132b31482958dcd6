/*
 * Checks the transaction list page against rows that Fixtures seeds before each test: which
 * transactions a filter or date range shows, the title, sorting from the title bar popup, bulk
 * delete, and CSV export to a picked folder. The page is opened with a "transactionView"
 * TransactionFilter, a "dateRange" code or no extra. Results are read from the ListView adapter as
 * transaction ids. Taps are followed by looper idling, and export completion is awaited through a
 * toast.
 */
package bravevex.lonicera.activity.transactions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bravevex.lonicera.Fixtures;
import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.DateRange;
import bravevex.lonicera.model.Transaction;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.model.TransactionType;
import bravevex.lonicera.widget.ActionDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactionsActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The handle the seeding returns, used to change rows behind the page's back and to count what
     * remains.
     */
    private SQLiteDatabase db;

    @Before
    public void addTransactions() {
        db = Fixtures.addTransactions();
    }

    private static TransactionsActivity open(Intent intent) {
        // The intent arrives without a component, and setClass aims it at the page so Robolectric
        // can build it with these extras.
        intent.setClass(RuntimeEnvironment.getApplication(), TransactionsActivity.class);
        return Robolectric.buildActivity(TransactionsActivity.class, intent).setup().get();
    }

    private static List<Long> shown(TransactionsActivity activity) {
        ListView list = activity.findViewById(R.id.transactions);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Transaction) list.getAdapter().getItem(i)).id);
        }
        return ids;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_tv)).getText().toString();
    }

    /**
     * Taps the title bar action with the text.
     */
    private static void action(Activity activity, String text) {
        ViewGroup actions = activity.findViewById(R.id.title_actions);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View view = actions.getChildAt(i);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no action " + text);
    }

    private static void sortBy(TransactionsActivity activity, int item) {
        // Advances the main looper one second first. It then taps the last title bar action and
        // clicks the popup item at the given index in the latest popup's content view.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ViewGroup actions = activity.findViewById(R.id.title_actions);
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getChildAt(item).performClick();
    }

    @Test
    public void showsTheMatchingTransactionsWithTheFilterTitle() {
        TransactionFilter filter = new TransactionFilter();
        filter.title = "Food";
        filter.type = TransactionType.EXPENSE;
        filter.addCategoryId(1);
        filter.includeSubCategories = true;
        TransactionsActivity activity = open(new Intent().putExtra("transactionView", filter));
        // Expense in category 1 with subcategories shows ids 2 then 1, the same relative order as
        // the unfiltered 5, 4, 3, 2, 1.
        assertEquals(Arrays.asList(2L, 1L), shown(activity));
        assertEquals("Food", title(activity));
        ListView list = activity.findViewById(R.id.transactions);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is id 2: category Snacks, merchant text "chips, salted", amount $30.00.
        assertEquals("Snacks", ((TextView) row.findViewById(R.id.category_tv)).getText().toString());
        assertEquals("chips, salted", ((TextView) row.findViewById(R.id.merchant_tv)).getText().toString());
        assertEquals("$30.00", ((TextView) row.findViewById(R.id.amount_tv)).getText().toString());

        activity = open(new Intent().putExtra("dateRange", DateRange.THIS_MONTH.code));
        assertEquals(Arrays.asList(5L), shown(activity));
        assertEquals("Transactions of this month", title(activity));

        activity = open(new Intent());
        assertEquals(Arrays.asList(5L, 4L, 3L, 2L, 1L), shown(activity));
        assertEquals("Transactions", title(activity));
    }

    @Test
    public void eachSortChoiceReordersAndTheCurrentOneDoesNothing() {
        TransactionsActivity activity = open(new Intent());
        // Item 2 gives 3, 4, 2, 5, 1; item 3 gives its reverse; item 1 gives ascending ids.
        sortBy(activity, 2);
        assertEquals(Arrays.asList(3L, 4L, 2L, 5L, 1L), shown(activity));
        sortBy(activity, 3);
        assertEquals(Arrays.asList(1L, 5L, 2L, 4L, 3L), shown(activity));
        sortBy(activity, 1);
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), shown(activity));

        db.execSQL("DELETE FROM transactions WHERE id = 3");
        // Choosing the sort already in force keeps the stale list, so deleted id 3 still shows.
        // Switching to item 0 reloads and drops it.
        sortBy(activity, 1);
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), shown(activity));
        sortBy(activity, 0);
        assertEquals(Arrays.asList(5L, 4L, 2L, 1L), shown(activity));
    }

    @Test
    public void deleteRemovesOnlyTheMatchingTransactions() {
        TransactionFilter filter = new TransactionFilter();
        filter.type = TransactionType.EXPENSE;
        TransactionsActivity activity = open(new Intent().putExtra("transactionView", filter));
        action(activity, "Delete");
        ActionDialog dialog = (ActionDialog) ShadowDialog.getLatestDialog();
        // The dialog counts the three expense rows shown. Confirming empties the list and leaves 2
        // of the 5 rows in the table.
        assertEquals("Delete the 3 transactions shown here?",
                ((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString());
        dialog.getConfirmButton().performClick();
        assertEquals(new ArrayList<Long>(), shown(activity));
        assertEquals(2, TransactionDao.count(db, new TransactionFilter()));
    }


    /**
     * Takes the pending document-tree request and answers it with a file URI for dir, as if the
     * user had picked that folder.
     */
    private static void pickFolder(TransactionsActivity activity, File dir) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dir)));
    }

    @Test
    public void exportAsksForStorageThenWritesTheMatchingTransactions() throws Exception {
        TransactionFilter filter = new TransactionFilter();
        filter.type = TransactionType.EXPENSE;
        TransactionsActivity activity = open(new Intent().putExtra("transactionView", filter));
        action(activity, "Export");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivity();
        // Both permissions denied gives the storage toast and no folder picker.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is needed", ShadowToast.getTextOfLatestToast());

        // Grants both permissions app-wide and advances the clock a second before the next tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        action(activity, "Export");
        File dir = folder.newFolder();
        pickFolder(activity, dir);
        // The write is awaited through the "Exported" toast rather than checked right away.
        Fixtures.awaitToast("Exported");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
        assertEquals("Time,Type,Category,Account,Amount,Merchant,Note", lines.get(0));
        // Header plus three expense rows makes four lines.
        assertEquals(4, lines.size());
        // The note with a comma is quoted, the empty merchant leaves an empty field, and the
        // amount is written as 30.0.
        assertEquals("2024-01-20 12:00,Expense,Snacks,Debit card,30.0,,\"chips, salted\"", lines.get(2));
        assertEquals("2024-01-10 12:00,Expense,Food,Cash,10.0,Deli,", lines.get(3));

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        action(activity, "Export");
        // A folder that does not exist makes the export fail, which is reported as "Export
        // failed".
        pickFolder(activity, new File(dir, "missing"));
        Fixtures.awaitToast("Export failed");
    }
}
