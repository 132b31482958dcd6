/*
 * Robolectric tests that drive the account book detail screen against an in-process CloudServer.
 * They cover the totals and counts, the online member list and role changes, the week, month and
 * year start settings, export and import, and reset and delete both offline and online. Before
 * each test a fresh server starts and its URL is committed to the "app" preferences, so the
 * activity's requests reach it; after each test the server stops. Helpers sign a user in, mark the
 * shared book online, open the activity and pump the main looper until loads settle. The dialog
 * helpers act on whichever dialog opened last, so each one must follow the tap that opens its
 * dialog.
 */
package bravevex.lonicera.activity.accountbook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bravevex.lonicera.Fixtures;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.activity.imp.ImportActivity;
import bravevex.lonicera.activity.transactions.TransactionsActivity;
import bravevex.lonicera.data.book.Book;
import bravevex.lonicera.data.book.BookDao;
import bravevex.lonicera.data.dao.AccountDao;
import bravevex.lonicera.data.dao.CategoryDao;
import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.data.member.Member;
import bravevex.lonicera.data.member.MemberDao;
import bravevex.lonicera.data.member.MemberRole;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.BillType;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.model.UserInfo;
import bravevex.lonicera.server.CloudServer;
import bravevex.lonicera.widget.ActionDialog;
import bravevex.lonicera.widget.ChoiceDialog;
import bravevex.lonicera.widget.InputDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountBookDetailActivityTest {
    /**
     * Gives the export test a fresh directory for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final LoniceraApplication app = LoniceraApplication.getInstance();
    /**
     * The application's current book, shared with the activity; goOnline changes it in place and
     * the delete tests copy it.
     */
    private final Book book = app.getBook();
    private CloudServer server;
    private AccountBookDetailActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, which getPort reports once the server has
        // started.
        server = new CloudServer(0);
        server.start();
        // commit writes synchronously, so the URL is stored before any activity reads it.
        app.getSharedPreferences("app", 0).edit().putString("serverUrl", "http://localhost:" + server.getPort() + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs the user in and returns its id.
     */
    private String signIn(String email) throws Exception {
        // The server's user JSON carries the token and userId; storing the token and the user info
        // makes the app treat this user as signed in.
        JSONObject user = server.addUser(email, "secret");
        app.getSharedPreferences("app", 0).edit().putString("token", user.getString("token")).commit();
        app.getDataRepository().setUserInfo(UserInfo.fromJson(user));
        return user.getString("userId");
    }

    private void goOnline() {
        book.online = true;
        // The flag is persisted because the activity reads the book from the temp database when it
        // loads.
        BookDao.update(app.getTempDatabase(), book);
    }

    private void open() throws InterruptedException {
        // setup drives the activity through create, start and resume before settle lets its
        // background work finish.
        activity = Robolectric.buildActivity(AccountBookDetailActivity.class).setup().get();
        settle();
    }

    /**
     * Lets the loading and the requests finish.
     */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idling plus a 10 ms sleep give roughly 300 ms for server replies to
        // post back to the main looper; a slower reply would not be seen.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text of the view with the id in the row-th row of the list (dividers between rows).
     */
    private String cell(int listId, int row, int id) {
        // Rows sit at even child indexes because a divider fills each odd one, so row 1 is child
        // 2.
        return ((TextView) ((ViewGroup) activity.findViewById(listId)).getChildAt(2 * row).findViewById(id)).getText().toString();
    }

    /**
     * Taps a second after any earlier tap.
     */
    private static void tap(View view) {
        // Moving the looper clock forward a second places this click at least a second after the
        // previous one.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        view.performClick();
    }

    private static void choose(String item) {
        // Matches item text exactly and throws an AssertionError naming the item when no row
        // matches.
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /**
     * Casts the latest dialog, so it fails with a ClassCastException if that dialog is not an
     * ActionDialog.
     */
    private static void confirm() {
        ((ActionDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
    }

    private static void password(String password) {
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText(password);
        // Uses tap so the confirm click lands a second after the tap that opened this dialog.
        tap(dialog.getConfirmButton());
    }

    /**
     * Taps the member row (skipping dividers), picks the action, then confirms it.
     */
    private void tapMember(int row, String item) {
        tap(((ViewGroup) activity.findViewById(R.id.member_lv)).getChildAt(2 * row));
        choose(item);
        confirm();
    }

    @Test
    public void showsTheBookTotalsAndCountsAndEachRowOpensItsPage() throws Exception {
        SQLiteDatabase db = Fixtures.addTransactions();
        // The two bills give 100 − 30 = 70 still to pay and 80 repaid against 50, that is 30
        // over-received, as the assertions below expect.
        db.execSQL("INSERT INTO bills (kind, amount, repaid, time) VALUES (1, 100, 30, 0), (2, 50, 80, 0)");
        db.execSQL("INSERT INTO contacts (name) VALUES ('Ann'), ('Bob')");
        db.execSQL("INSERT INTO cycles (title, max_count) VALUES ('Rent', 12)");
        db.execSQL("INSERT INTO projects (name) VALUES ('Trip')");
        db.execSQL("UPDATE transactions SET transfer_amount = 46 WHERE id = 4");
        open();
        assertEquals("My book", text(R.id.title_tv));
        assertTrue(text(R.id.tag_tv).endsWith("  Local  Daily  US Dollar (USD)"));
        assertEquals("$36", text(R.id.total_assets_tv));
        assertEquals("$60", text(R.id.total_expend_tv));
        assertEquals("$100", text(R.id.total_income_tv));
        assertEquals("Left to pay $70.00", text(R.id.borrowing_left_tv) + " " + text(R.id.borrowing_tv));
        assertEquals("Over-received $30.00", text(R.id.lending_left_tv) + " " + text(R.id.lending_tv));
        assertEquals("Left to receive $0.00", text(R.id.reimbursement_left_tv) + " " + text(R.id.reimbursement_tv));
        // Two contacts inserted above give "2 people", and the single cycle gives "1".
        assertEquals("2 people", text(R.id.blender_tv));
        assertEquals("1", text(R.id.cycle_tv));
        String[] names = {"Transactions", "Projects", "Categories", "Merchants", "Labels"};
        // The transactions count is the five fixture transactions, and the project count is the
        // single project inserted above.
        String[] counts = {"5", "1", "8", "1", "0"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i] + " " + counts[i], cell(R.id.data_view_lv, i, R.id.name_tv) + " " + cell(R.id.data_view_lv, i, R.id.value_tv));
        }
        // A local book keeps the member section hidden.
        assertFalse(activity.findViewById(R.id.member_ll).isShown());

        ((ViewGroup) activity.findViewById(R.id.data_view_lv)).getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the following call sees the
        // lending page's intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("All transactions", ((TransactionFilter) next.getSerializableExtra("transactionView")).title);
        activity.findViewById(R.id.lending_ll).performClick();
        assertEquals(BillType.BillKind.LENDING, shadowOf(activity).getNextStartedActivity().getSerializableExtra("kind"));
    }

    @Test
    public void onlineMembersComeFromTheServerAndTheManagerChangesThem() throws Exception {
        // Ann owns the book and Bob is a member; Ann's sync time of 1000 ms is long past, while
        // Bob's is two minutes before now.
        String ann = signIn("ann@example.com");
        String bob = server.addUser("bob@example.com", "secret").getString("userId");
        goOnline();
        server.addBook(book.id, ann);
        server.addMember(book.id, bob, "MEMBER");
        app.getDatabase().execSQL("INSERT INTO sync_times VALUES (?, ?, 1000), (?, ?, ?)",
                new Object[]{ann, book.id, bob, book.id, System.currentTimeMillis() - 120000});
        open();
        assertEquals("bob@example.com", cell(R.id.member_lv, 0, R.id.name_tv));
        assertEquals("Last synced 2 minutes ago", cell(R.id.member_lv, 0, R.id.sync_time_tv));
        // The signed-in user's row is marked "( me )", and the test expects it after Bob's row.
        assertEquals("ann@example.com ( me ) ", cell(R.id.member_lv, 1, R.id.name_tv));
        assertEquals("Manager", cell(R.id.member_lv, 1, R.id.role_tv));

        tapMember(0, "Make observer");
        Fixtures.awaitToast("bob@example.com set as Observer");
        assertEquals("OBSERVER", server.getRole(book.id, bob));
        assertEquals("Observer", cell(R.id.member_lv, 0, R.id.role_tv));
        tapMember(0, "Remove");
        Fixtures.awaitToast("bob@example.com was removed");
        assertNull(server.getRole(book.id, bob));
        // One child means only Ann's row is left, with no divider.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.member_lv)).getChildCount());
    }

    @Test
    public void aMemberIsRefusedAndTheServerCodesToast() throws Exception {
        // Bob owns the book, Ann is only a member, and "gone" is a member id with no registered
        // user.
        String ann = signIn("ann@example.com");
        String bob = server.addUser("bob@example.com", "secret").getString("userId");
        goOnline();
        server.addBook(book.id, bob);
        server.addMember(book.id, ann, "MEMBER");
        server.addMember(book.id, "gone", "OBSERVER");
        open();
        tap(activity.findViewById(R.id.week_start_ll));
        // The toast is read at once, without awaiting, so the refusal is shown before any request
        // could finish and no choice dialog opens.
        assertEquals("Not allowed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ChoiceDialog);
        tapMember(0, "Make observer");
        Fixtures.awaitToast("Not allowed");

        // Raising Ann to manager on the server and reopening lets her try the other members; row 1
        // is then expected to be the deleted user.
        server.addMember(book.id, ann, "MANAGER");
        open();
        tapMember(1, "Make member");
        Fixtures.awaitToast("That user was deleted");
        // The book is re-added under Ann after the screen has loaded, and the test expects
        // removing row 0 to report that the member is gone.
        server.addBook(book.id, ann);
        tapMember(0, "Remove");
        Fixtures.awaitToast("The member is no longer in this book");
    }

    @Test
    public void startDaysAreStoredOfflineAtOnceAndOnlineAfterTheServerAgrees() throws Exception {
        open();
        tap(activity.findViewById(R.id.week_start_ll));
        choose("Monday");
        assertEquals("Book updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Monday", text(R.id.week_start_tv));
        // The week start is stored as a Calendar day constant, where Monday is 2.
        assertEquals(2, BookDao.get(app.getTempDatabase(), book.id).getWeekStart(app));

        Member me = new Member();
        me.bookId = book.id;
        me.userId = signIn("ann@example.com");
        me.role = MemberRole.MANAGER;
        // Ann is saved locally as manager so the screen allows the change, but the server has no
        // such book yet.
        MemberDao.save(app.getTempDatabase(), Collections.singletonList(me));
        goOnline();
        open();
        tap(activity.findViewById(R.id.year_start_ll));
        choose("March");
        Fixtures.awaitToast("The book no longer exists");
        // Both the label and the stored value stay unchanged, so nothing is written locally until
        // the server accepts the change.
        assertEquals("January", text(R.id.year_start_tv));
        assertEquals(0, BookDao.get(app.getTempDatabase(), book.id).getYearStart());

        server.addBook(book.id, me.userId);
        tap(activity.findViewById(R.id.month_start_ll));
        choose("Day 5");
        Fixtures.awaitToast("Book updated");
        assertEquals("Day 5", text(R.id.month_start_tv));
        // The application's current book is updated as well as the label.
        assertEquals(5, app.getBook().getMonthStartDay());
    }

    @Test
    public void exportWritesTheBookAsCsvAndImportOpensItsPage() throws Exception {
        Fixtures.addTransactions();
        // The storage permissions are granted up front so the export does not stop to ask for
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        activity.findViewById(R.id.export_tv).performClick();
        File dir = folder.newFolder();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Answering the picker with the temporary folder's URI makes the export write into that
        // folder.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dir)));
        Fixtures.awaitToast("Exported");
        // Reads the first file found, as the export is expected to write a single file into the
        // empty folder.
        List<String> lines = Files.readAllLines(dir.listFiles()[0].toPath());
        // Six lines, one more than the five fixture transactions; the last line holds time, type,
        // category, account, amount, merchant and an empty last field.
        assertEquals(6, lines.size());
        assertEquals("2024-01-10 12:00,Expense,Food,Cash,10.0,Deli,", lines.get(5));

        activity.findViewById(R.id.import_tv).performClick();
        assertEquals(ImportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLocalBookIsResetAndDeletedAtOnceButNotTheLastOne() throws Exception {
        SQLiteDatabase db = Fixtures.addTransactions();
        open();
        tap(activity.findViewById(R.id.delete_tv));
        confirm();
        // With only one book the deletion is refused, yet the confirm dialog is still shown first.
        assertEquals("The last book cannot be deleted", ShadowToast.getTextOfLatestToast());
        tap(activity.findViewById(R.id.reset_tv));
        confirm();
        assertEquals("Data reset", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TransactionDao.count(db));
        // The reset removes every transaction but leaves seven categories and two accounts in the
        // database.
        assertEquals(7, CategoryDao.count(db));
        assertEquals(2, AccountDao.count(db));

        Book other = book.copy();
        other.id = "other";
        other.name = "Trip";
        // A second local book makes deletion allowed.
        BookDao.insert(app.getTempDatabase(), other);
        tap(activity.findViewById(R.id.delete_tv));
        confirm();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(BookDao.get(app.getTempDatabase(), book.id));
        assertTrue(activity.isFinishing());
        open();
        // Reopening shows "Trip", so the deleted book's place went to the remaining book.
        assertEquals("Trip", text(R.id.title_tv));
    }

    @Test
    public void onlineResetAndDeleteFollowThePasswordAndTheRole() throws Exception {
        String ann = signIn("ann@example.com");
        String bob = server.addUser("bob@example.com", "secret").getString("userId");
        // Ann owns the online book, and a second local book is present so that deleting is
        // allowed.
        goOnline();
        server.addBook(book.id, ann);
        Book other = book.copy();
        other.id = "other";
        BookDao.insert(app.getTempDatabase(), other);
        open();
        tap(activity.findViewById(R.id.reset_tv));
        confirm();
        password("abc");
        // A password that is too short is rejected at once, with no request; a well-formed wrong
        // one is refused by the server.
        assertEquals("A password has 6 to 32 characters and no spaces", ShadowToast.getTextOfLatestToast());
        password("wrong-one");
        Fixtures.awaitToast("Wrong password");
        tap(activity.findViewById(R.id.reset_tv));
        confirm();
        password("secret");
        Fixtures.awaitToast("Data reset");

        tap(activity.findViewById(R.id.delete_tv));
        confirm();
        password("secret");
        Fixtures.awaitToast("Deleted");
        // Deleting an owned book removes Ann from it on the server as well as locally.
        assertNull(server.getRole(book.id, ann));
        assertNull(BookDao.get(app.getTempDatabase(), book.id));

        BookDao.insert(app.getTempDatabase(), book);
        server.addBook(book.id, bob);
        server.addMember(book.id, ann, "MEMBER");
        open();
        // Clearing earlier toasts keeps awaitToast from matching the "Deleted" toast left over
        // from the first deletion.
        ShadowToast.reset();
        tap(activity.findViewById(R.id.delete_tv));
        confirm();
        password("secret");
        Fixtures.awaitToast("Deleted");
        assertNull(server.getRole(book.id, ann));
        // When Ann is only a member, deleting removes just her membership, and Bob stays manager.
        assertEquals("MANAGER", server.getRole(book.id, bob));
    }
}
