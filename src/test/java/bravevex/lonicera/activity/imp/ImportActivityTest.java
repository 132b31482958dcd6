/*
 * Drives ImportActivity under Robolectric the way a user would. Column and label pickers are
 * opened by clicking their rows and answered through the latest shown dialog. CSV files are
 * written to a temporary folder and handed back as the result of the document picker, and each
 * import runs until a result dialog or toast appears. Outcomes are checked on screen texts, on
 * toasts, and directly in the SQLite tables the import writes. JUnit builds a new test instance
 * per method, so every test gets its own activity from the field initializers.
 */
package bravevex.lonicera.activity.imp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import bravevex.android.sdk.event.Event;
import bravevex.android.sdk.event.EventBus;
import bravevex.lonicera.Fixtures;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.store.DataRepository;
import bravevex.lonicera.transfer.importing.ImportConfig;
import bravevex.lonicera.widget.ActionDialog;
import bravevex.lonicera.widget.InputDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The database and repository come from the application instance, so queries see exactly what
     * the import wrote.
     */
    private final SQLiteDatabase db = LoniceraApplication.getInstance().getDatabase();
    private final DataRepository repository = LoniceraApplication.getInstance().getDataRepository();
    /**
     * setup() takes the activity through create, start and resume, so its views can be clicked
     * right away.
     */
    private final ImportActivity activity = Robolectric.buildActivity(ImportActivity.class).setup().get();

    /**
     * Joins the lines with newlines, with no trailing newline, into a fresh UTF-8 file under the
     * temporary folder; quoted fields such as a note holding a comma are written as given.
     */
    private File csv(String... lines) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each click first moves the Robolectric clock one second forward, so successive clicks in a
     * test are spaced a second apart in shadow time.
     */
    private void click(int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    /**
     * Opens the row's picker and taps the item at the index; returns the number of items.
     */
    private int choose(int row, int item) {
        click(row);
        // The picker is the most recently shown dialog and its entries are the children of
        // R.id.dialog_items, so the returned count covers every entry, including a leading Not in
        // the file entry where the picker has one.
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items);
        items.getChildAt(item).performClick();
        return items.getChildCount();
    }

    /**
     * The index of the item that the latest picker marks as the current choice.
     */
    private static int marked() {
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items);
        int i = 0;
        // Walks the entries until one has a non-zero background color; each background must be a
        // ColorDrawable and some entry must be marked, otherwise the walk passes the last child
        // and getChildAt yields null.
        while (((ColorDrawable) items.getChildAt(i).getBackground()).getColor() == 0) {
            i++;
        }
        return i;
    }

    private static void enter(String text) {
        // Works on whatever input dialog is showing now, so after a rejected entry leaves the
        // dialog open it can be called again without reopening it, as the account name step does.
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText(text);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.getConfirmButton().performClick();
    }

    private void importFile(File file) {
        click(R.id.file_tv);
        // The click on the file row must have started a document picker for a result; the test
        // answers it with a file URI as if the user had chosen that file.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(file.getPath(), text(R.id.file_tv));
        click(R.id.import_btn);
    }

    private static ActionDialog awaitResult() throws InterruptedException {
        // Polls at most 500 times, running pending main-thread tasks and sleeping 10 ms each
        // round, so it waits about five seconds for the background import to show its result
        // dialog; after that it casts whatever dialog is latest.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof ActionDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (ActionDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void columnPickersTypePolicyAndLabels() throws Exception {
        // The amount picker has 20 entries and index 2 reads Column 3, so entry i is column i + 1;
        // the note picker has 21 because its index 0 is Not in the file.
        assertEquals(20, choose(R.id.amount_column_ll, 2));
        assertEquals("Column 3", text(R.id.amount_column_tv));
        click(R.id.amount_column_ll);
        assertEquals(2, marked());
        choose(R.id.note_column_ll, 7);
        click(R.id.note_column_ll);
        assertEquals(7, marked());
        assertEquals(21, choose(R.id.note_column_ll, 0));
        assertEquals("Not in the file", text(R.id.note_column_tv));

        // Choosing the sign policy hides the expense and income label row, and going back to index
        // 0 shows it again.
        choose(R.id.type_parse_policy_ll, 1);
        assertEquals("By the amount's sign", text(R.id.type_parse_policy_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.type_label_ll).getVisibility());
        choose(R.id.type_parse_policy_ll, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.type_label_ll).getVisibility());

        click(R.id.expense_label_ll);
        // An empty label and a label equal to the income label are both rejected with a toast, and
        // the expense label stays Expense until Out is accepted.
        enter("");
        assertEquals("Enter a label", ShadowToast.getTextOfLatestToast());
        click(R.id.expense_label_ll);
        enter("Income");
        assertEquals("The expense and income labels must differ", ShadowToast.getTextOfLatestToast());
        assertEquals("Expense", text(R.id.expense_label_value_tv));
        click(R.id.expense_label_ll);
        enter("Out");
        assertEquals("Out", text(R.id.expense_label_value_tv));

        ImportConfig config = new ImportConfig();
        config.accountName = "Wallet";
        // A posted config-changed event replaces the shown settings; with an account name set, the
        // account row shows that name and opens a text input rather than a column picker.
        EventBus.getInstance().post(new Event("event.import.config.changed").put("config", config));
        assertEquals("Wallet", text(R.id.account_column_tv));
        click(R.id.account_column_ll);
        enter("");
        assertEquals("Enter an account name", ShadowToast.getTextOfLatestToast());
        // No click here: the empty name was rejected and the same input dialog is still showing.
        enter("Purse");
        assertEquals("Purse", text(R.id.account_column_tv));
    }

    @Test
    public void importSavesEveryRowWithItsNames() throws Exception {
        // Without a chosen file the import only toasts and shows no dialog at all.
        click(R.id.import_btn);
        assertEquals("Pick a CSV file", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Indexes 8 and 9 point the project and parent category pickers at columns 8 and 9, where
        // Project and Parent sit in the header.
        choose(R.id.project_column_ll, 8);
        choose(R.id.parent_category_column_ll, 9);
        // Three transactions are reported for these four lines, so the header line does not count;
        // the second line's quoted note keeps its comma, and the last line gives a date without a
        // time.
        importFile(csv("Time,Type,Category,Account,Amount,Merchant,Note,Project,Parent",
                "2024-03-01 08:30,Expense,Snacks,Cash,12.50,Deli,\"chips, salted\",Trip,Food",
                "2024-03-02 09:00,Income,Salary,Wallet,100,,,,",
                "2024-03-03,Expense,Snacks,Cash,3,Deli,,Trip,Food"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // A second import while the progress dialog is up is refused with a toast.
        click(R.id.import_btn);
        assertEquals("An import is running", ShadowToast.getTextOfLatestToast());

        ActionDialog result = awaitResult();
        assertFalse(progress.isShowing());
        assertEquals("Transactions imported: 3. Save these settings as a template?",
                ((TextView) result.findViewById(R.id.dialog_message_tv)).getText().toString());
        // After a finished import the file row is cleared.
        assertEquals("", text(R.id.file_tv));
        // Each transaction reads as type, amount, category/parent id, account, merchant, project
        // and note; expenses have type 0 and the income type 1, Snacks gets a non-zero parent id
        // from the Parent column while Salary has none, and the income row's empty fields become
        // empty strings through IFNULL.
        assertEquals("0 12.5 Snacks/1 Cash Deli Trip chips, salted;1 100.0 Salary/0 Wallet   ;0 3.0 Snacks/1 Cash Deli Trip ",
                DatabaseUtils.stringForQuery(db, "SELECT GROUP_CONCAT(t.type || ' ' || t.amount || ' ' || c.name || '/'"
                        + " || c.parent_id || ' ' || a.name || ' ' || IFNULL(m.name, '') || ' ' || IFNULL(p.name, '') || ' '"
                        + " || IFNULL(t.note, ''), ';') FROM transactions t JOIN categories c ON c.id = t.category_id"
                        + " JOIN accounts a ON a.id = t.account_id LEFT JOIN merchants m ON m.id = t.merchant_id"
                        + " LEFT JOIN projects p ON p.id = t.project_id", null));
        // The four table counts are concatenated as text, so 8311 reads as 8 categories, 3
        // accounts, 1 merchant and 1 project; Deli and Trip, each used on two rows, are stored
        // once.
        assertEquals("8311", DatabaseUtils.stringForQuery(db, "SELECT (SELECT COUNT(*) FROM categories) ||"
                + " (SELECT COUNT(*) FROM accounts) || (SELECT COUNT(*) FROM merchants) || (SELECT COUNT(*) FROM projects)", null));
    }

    @Test
    public void aShortRowOrAnUnreadableFileIsReported() throws Exception {
        // The blank second line does not stop the import, but the third line has only 4 fields and
        // lacks column 5, so the import fails and even the valid first row is not kept, as the
        // zero count below shows.
        importFile(csv("2024-03-01,Expense,Food,Cash,5,,", "", "2024-03-02,Expense,Food,Cash"));
        Fixtures.awaitToast("Row 3 has no column 5 (it has 4 columns)");
        // This file is never created, so reading it fails.
        importFile(new File(folder.getRoot(), "missing.csv"));
        Fixtures.awaitToast("The file could not be read");
        assertEquals(0, TransactionDao.count(db, new TransactionFilter()));

        // With the projects table dropped, the first row, whose project is empty, still saves, but
        // the second names project Trip and its save fails; unlike a parse error, rows saved
        // before the failure are kept.
        db.execSQL("DROP TABLE projects");
        choose(R.id.project_column_ll, 8);
        importFile(csv("2024-03-01,Expense,Food,Cash,5,,,", "2024-03-02,Expense,Food,Cash,6,,,Trip"));
        Fixtures.awaitToast("The import stopped; transactions saved before the error: 1");
        assertEquals(1, TransactionDao.count(db, new TransactionFilter()));
    }

    @Test
    public void aFirstImportSavesATemplateThatLaterImportsKeepCurrent() throws Exception {
        // A single data row with no header, read with the default column mapping.
        File file = csv("2024-03-01,Expense,Food,Cash,5,,lunch");
        importFile(file);
        // Confirming the result dialog asks for a template name; an empty name is rejected and the
        // same input dialog then takes Bank.
        awaitResult().getConfirmButton().performClick();
        enter("");
        assertEquals("Enter a template name", ShadowToast.getTextOfLatestToast());
        enter("Bank");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        ImportConfig bank = repository.getImportConfig(activity);
        assertEquals("Bank", bank.name);

        // A second stored config with id 5 is marked last used, so the next import can be checked
        // for clearing that flag.
        ImportConfig card = new ImportConfig();
        card.id = 5;
        card.lastUsed = true;
        repository.addImportConfig(activity, card);

        // Note column 0 selects Not in the file; posting the loaded template also makes its name
        // the screen title.
        bank.noteColumn = 0;
        EventBus.getInstance().post(new Event("event.import.config.changed").put("config", bank));
        assertEquals("Bank", text(R.id.title_tv));
        importFile(file);
        // Importing with a named template ends in a toast, not the save-as-template dialog, and
        // the template is updated in place: same id, note column 0, and config 5 no longer marked
        // last used.
        Fixtures.awaitToast("Transactions imported: 1");
        assertEquals(bank.id, repository.getImportConfig(activity).id);
        assertEquals(0, repository.getImportConfig(activity).noteColumn);
        assertFalse(repository.findImportConfig(activity, 5).lastUsed);
    }
}
