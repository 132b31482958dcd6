/*
 * Exercises the Me, More and tab pages of MainActivity, started from the launcher intent. Helpers
 * flatten the Me page's entries into one list in screen order and turn each click into the name of
 * the activity it started, so a whole page can be checked against one expected list. Tests cover
 * the logged-out and logged-in headers against a local CloudServer, CSV export with its storage
 * permission step, tab switching, and the sums and counts on the More page, each after seeding the
 * database or preferences the page reads.
 */
package bravevex.lonicera.activity.main;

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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bravevex.lonicera.Fixtures;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.data.dao.AccountDao;
import bravevex.lonicera.data.dao.CsvExporter;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.UserInfo;
import bravevex.lonicera.server.CloudServer;
import bravevex.lonicera.util.FileHelper;
import bravevex.lonicera.widget.RedDotImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final LoniceraApplication app = LoniceraApplication.getInstance();
    /**
     * An editor on the app preferences; each test commits what it puts before opening the activity
     * that reads it.
     */
    private final android.content.SharedPreferences.Editor prefs = app.getSharedPreferences("app", 0).edit();
    private MainActivity activity;
    private View me;

    /**
     * Starts the app as the launcher does.
     */
    private void open() {
        // The launcher intent starts the activity as the home screen would, and open() can be
        // called again to rebuild the page after state changes.
        activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        me = activity.findViewById(R.id.me_fl);
    }

    private List<String> texts(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) me.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static boolean dot(View view) {
        View icon = view.findViewById(R.id.icon_iv);
        // Entries keep their RedDotImageView under icon_iv; a view without that child is taken to
        // be the image itself.
        return ((RedDotImageView) (icon != null ? icon : view)).isShowDot();
    }

    private List<View> items() {
        List<View> found = new ArrayList<>();
        for (int id : new int[]{R.id.main_ll, R.id.second_ll, R.id.other_ll}) {
            ViewGroup group = me.findViewById(id);
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewGroup child = (ViewGroup) group.getChildAt(i);
                // Children of main_ll are rows that each hold several entries, while each child of
                // second_ll and other_ll is one entry, so only main_ll is walked two levels deep.
                for (int j = 0; j < (id == R.id.main_ll ? child.getChildCount() : 1); j++) {
                    found.add(id == R.id.main_ll ? child.getChildAt(j) : child);
                }
            }
        }
        return found;
    }

    private String opens(View view) {
        view.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Entries with an action report it without the bravevex.lonicera.action. prefix and
        // entries with only a component report its class name; a click that starts no activity
        // leaves getNextStartedActivity null and fails here.
        return intent.getAction() == null ? intent.getComponent().getClassName() : intent.getAction().replace("bravevex.lonicera.action.", "");
    }

    @Test
    public void loggedOutShowsTheFiguresAndDotsAndEachEntryOpens() throws Exception {
        Fixtures.addTransactions();
        // A message and a reminder for the current book in the temporary database give the message
        // icon and the reminders entry something to flag.
        app.getTempDatabase().execSQL("INSERT INTO messages (title, time) VALUES ('Hi', 1)");
        app.getTempDatabase().execSQL("INSERT INTO reminders (book_id, time) VALUES (?, 1)", new Object[]{app.getBook().id});
        prefs.putInt("latestVersionCode", 2).commit();
        open();
        // Index 10 is the reminders entry; its dot appears only after background loading, so the
        // looper is idled up to 500 times until it shows.
        for (int i = 0; i < 500 && !dot(items().get(10)); i++) {
            Fixtures.idle();
        }
        // Logged out, the day count equals ChronoUnit.DAYS from 2024-01-10 to today, so the
        // assertion holds on any run date.
        assertEquals(Arrays.asList(String.valueOf(ChronoUnit.DAYS.between(LocalDate.of(2024, 1, 10), LocalDate.now())), "5", "40",
                "Not signed in", "Tap to sign in", "Open VIP"),
                texts(R.id.day_tv, R.id.count_tv, R.id.assets_tv, R.id.name_tv, R.id.desc_tv, R.id.open_vip_tv));
        assertEquals(View.GONE, me.findViewById(R.id.sign_iv).getVisibility());
        List<View> items = items();
        // Dots show on the settings and message icons and on entry 12, which opens BEST_PRACTICES.
        assertTrue(dot(me.findViewById(R.id.setting_iv)) && dot(me.findViewById(R.id.message_iv)) && dot(items.get(12)));

        List<String> opened = new ArrayList<>();
        opened.add(opens(me.findViewById(R.id.header_ll)));
        for (View item : items) {
            // Entry 5 is export, which asks for storage permission instead of starting an
            // activity, so it is recorded as an empty string.
            opened.add(item == items.get(5) ? "" : opens(item));
        }
        opened.add(opens(me.findViewById(R.id.message_iv)));
        opened.add(opens(me.findViewById(R.id.setting_iv)));
        opened.add(opens(me.findViewById(R.id.vip_ll)));
        // The expected list is the header, the sixteen entries, then the message, settings and VIP
        // views, in click order.
        assertEquals(Arrays.asList("LOGIN", "CATEGORY_LIST", "PROJECT_LIST", "MERCHANT_LIST", "LABEL_LIST",
                "bravevex.lonicera.activity.imp.ImportActivity", "", "INVITE", "ACCOUNT_BOOKS",
                "BACKUP", "SECURITY", "REMINDERS", "EXCHANGE_RATES", "BEST_PRACTICES", Intent.ACTION_VIEW, Intent.ACTION_CHOOSER,
                Intent.ACTION_SENDTO, "MESSAGES", "bravevex.lonicera.activity.setting.SettingActivity", "VIP"), opened);
        // A data-changed notification clears the dot on entry 12.
        app.getEventBus().notifyDataChanged();
        assertFalse(dot(items().get(12)));
    }

    /**
     * Signs in a new user with the nickname and opens the app until Me shows it; returns the user id.
     */
    private String signIn(CloudServer server, String email, String nickname) throws Exception {
        JSONObject user = server.addUser(email, "secret");
        server.setProfile(user.getString("userId"), nickname, null);
        prefs.putString("token", user.getString("token")).commit();
        app.getDataRepository().setUserInfo(UserInfo.fromJson(user));
        open();
        Fixtures.await(me, R.id.name_tv, nickname);
        return user.getString("userId");
    }

    @Test
    public void loggedInShowsTheProfileFetchedOnceAndTheVipState() throws Exception {
        // The server is built with port 0 and its actual port is read back with getPort for the
        // serverUrl preference.
        CloudServer server = new CloudServer(0);
        server.start();
        try {
            prefs.putString("serverUrl", "http://localhost:" + server.getPort() + "/").commit();
            // Moving firstInstallTime three days back makes the logged-in day count read 3.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                    System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3);
            String id = signIn(server, "ann@example.com", "Ann");
            assertEquals(Arrays.asList("Ann", "ID:" + id, "3"), texts(R.id.name_tv, R.id.desc_tv, R.id.day_tv));

            // The server now reports Bob, yet after reopening the header still shows Ann, so the
            // profile is not fetched again; the sleep and idle give a fetch time to land if one
            // were made.
            server.setProfile(id, "Bob", null);
            // VIP state is read from the current book's preferences; with memberVip on and an
            // expiry in milliseconds, the page offers renewal and shows the expiry date.
            app.getSharedPreferences("book_" + app.getBook().id, 0).edit().putBoolean("memberVip", true)
                    .putLong("memberExpireTime", Fixtures.seconds(2030, 0, 1) * 1000).commit();
            open();
            Thread.sleep(300);
            Fixtures.idle();
            assertEquals(Arrays.asList("Ann", "Renew VIP", "VIP until 2030-01-01"), texts(R.id.name_tv, R.id.open_vip_tv, R.id.expired_tv));
            assertEquals(View.VISIBLE, me.findViewById(R.id.sign_iv).getVisibility());
            assertEquals("USER_PROFILE", opens(me.findViewById(R.id.header_ll)));

            // After logout, a different user's sign-in must show that user's nickname, so a new
            // sign-in gets its own fetch.
            app.getDataRepository().logout();
            signIn(server, "bob@example.com", "Bob Stone");
        } finally {
            server.stop();
        }
    }

    @Test
    public void exportAsksForStorageThenWritesAllTransactions() throws Exception {
        Fixtures.addTransactions();
        open();
        View export = items().get(5);
        export.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both results are -1, PackageManager.PERMISSION_DENIED, so the denial toast appears.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertEquals("Storage permission is needed", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After granting, the clock moves a second ahead and the same entry now opens a folder
        // picker, answered with the temporary folder.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        export.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder.getRoot())));
        Fixtures.awaitToast("Exported");
        List<String> lines = Files.readAllLines(folder.getRoot().listFiles()[0].toPath());
        // The export writes one file into the folder; its last line carries time, type, category,
        // account, amount, merchant and an empty note, the same column order the import reads by
        // default.
        assertEquals(6, lines.size());
        assertEquals("2024-01-10 12:00,Expense,Food,Cash,10.0,Deli,", lines.get(5));
    }

    @Test
    public void aSecondExportIntoTheSameFileHoldsOnlyItsRows() throws Exception {
        SQLiteDatabase db = Fixtures.addTransactions();
        Uri dir = Uri.fromFile(folder.getRoot());
        // Both exports create a file named t in the same folder; the second runs after every
        // transaction except id 1 is deleted.
        CsvExporter.export(app, db, FileHelper.createFile(app, dir, "text/csv", "t"));
        db.execSQL("DELETE FROM transactions WHERE id > 1");
        CsvExporter.export(app, db, FileHelper.createFile(app, dir, "text/csv", "t"));
        // Two lines remain, so the second export replaced the file's contents instead of adding to
        // the first export's lines.
        assertEquals(2, Files.readAllLines(new File(folder.getRoot(), "t").toPath()).size());
    }

    @Test
    public void startsOnTheHomeTabAndEachTabShowsItsPage() {
        open();
        // The launcher intent resolves to MainActivity, and a fresh start has two accounts.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .getComponent().getClassName());
        assertEquals(2, AccountDao.count(app.getDatabase()));
        int[] tabs = {R.id.tab_home_tv, R.id.tab_stat_tv, R.id.tab_more_tv, R.id.tab_me_tv};
        int[] pages = {R.id.home_sv, R.id.stat_fl, R.id.more_fl, R.id.me_fl};
        // Five passes: pass 0 checks the start page without clicking and pass 4 clicks Home again,
        // so returning to the first tab is covered; each pass expects exactly one of the four
        // pages visible.
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                activity.findViewById(tabs[i % 4]).performClick();
            }
            for (int j = 0; j < 4; j++) {
                assertEquals(i % 4 == j ? View.VISIBLE : View.GONE, activity.findViewById(pages[j]).getVisibility());
            }
        }
    }

    @Test
    public void moreShowsPendingSumsPerKindAndCountsInProgressAndOpenTheirLists() {
        SQLiteDatabase db = app.getDatabase();
        db.execSQL("INSERT INTO contacts (id, name) VALUES (1, 'Ann'), (2, 'Bob'), (3, 'Cy')");
        // Kind 1 bills net to (100 − 30) + (50 − 60) = 60, the over-repayment counting against the
        // other; kind 2 leaves 200; kind 3 is fully repaid, leaving 0.
        db.execSQL("INSERT INTO bills (kind, contact_id, amount, repaid, time) VALUES (1, 1, 100, 30, 0), (1, 1, 50, 60, 0),"
                + " (2, 1, 200, 0, 0), (3, 2, 80, 80, 0)");
        // Only the cycle (3, 1) is counted as in progress; installments (12, 3) and (6, 5) are
        // unfinished while (6, 6) is done, giving 2.
        db.execSQL("INSERT INTO cycles (max_count, executed_count) VALUES (3, 1), (2, 2), (0, 0)");
        db.execSQL("INSERT INTO installments (period_count, paid_count) VALUES (12, 3), (6, 6), (6, 5)");
        open();
        List<String> cards = new ArrayList<>();
        for (int grid : new int[]{R.id.first_lv, R.id.second_lv}) {
            ViewGroup rows = activity.findViewById(grid);
            // Each grid row holds two cards, so card i is child i % 2 of row i / 2.
            for (int i = 0; i < rows.getChildCount() * 2; i++) {
                View card = ((ViewGroup) rows.getChildAt(i / 2)).getChildAt(i % 2);
                card.performClick();
                Intent intent = shadowOf(activity).getNextStartedActivity();
                // substring(25) drops the 25 characters of bravevex.lonicera.action., leaving the
                // list's action name.
                cards.add(((TextView) card.findViewById(R.id.note_tv)).getText() + " "
                        + intent.getAction().substring(25) + (intent.hasExtra("kind") ? " " + intent.getSerializableExtra("kind") : ""));
            }
        }
        // 1 in contact fits contact 1 being the only one of the three with an unsettled balance.
        assertEquals(Arrays.asList("To return: US Dollar60 BILL_LIST BORROWING", "To collect: US Dollar200 BILL_LIST LENDING",
                "To be reimbursed: US Dollar0 BILL_LIST REIMBURSEMENT", "1 in contact BLENDER", "1 in progress CYCLE_LIST",
                "2 in progress INSTALLMENT_LIST"), cards);
    }
}
