/*
 * Robolectric tests for the account management screen, run against an in-process CloudServer. They
 * cover which option rows appear, binding and unbinding a QQ identity, failure when the server
 * cannot be reached, account deletion, and sign-out. Before each test the server registers a QQ
 * identity and StandInAuthorizer is set to hand back the same id and token; after each test that
 * identity is cleared before the server stops. Signing in stores the token in the "app"
 * preferences and the user info in the shared DataRepository, which the tests then read to check
 * the bound QQ id and the login state.
 */
package bravevex.lonicera.activity.accountmanagement;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import bravevex.lonicera.Fixtures;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.activity.setting.OptionRows;
import bravevex.lonicera.auth.QqAuthorizer;
import bravevex.lonicera.auth.StandInAuthorizer;
import bravevex.lonicera.model.UserInfo;
import bravevex.lonicera.server.CloudServer;
import bravevex.lonicera.store.DataRepository;
import bravevex.lonicera.widget.ActionDialog;
import bravevex.lonicera.widget.InputDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountManagementActivityTest {
    private CloudServer server;
    /**
     * The application's single DataRepository, which the activity also uses, so the tests see
     * every change it makes.
     */
    private final DataRepository account = LoniceraApplication.getInstance().getDataRepository();

    @Before
    public void startServer() throws Exception {
        server = new CloudServer(0);
        server.start();
        prefs().putString("serverUrl", "http://localhost:" + server.getPort() + "/").commit();
        // The server knows the identity as "Ann QQ" while the authorizer says "Ann"; the row later
        // shows "Ann QQ", so the note comes from the server's reply.
        server.addIdentity("qq", "qq-1", "Ann QQ", "qq-token");
        StandInAuthorizer.setIdentity(QqAuthorizer.class, "qq-1", "Ann", "qq-token");
    }

    @After
    public void stopServer() {
        // Clearing the identity with nulls keeps later tests from inheriting it.
        StandInAuthorizer.setIdentity(QqAuthorizer.class, null, null, null);
        server.stop();
    }

    private static android.content.SharedPreferences.Editor prefs() {
        // Returns an editor on the "app" preferences; callers must commit it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).edit();
    }

    private void signIn(JSONObject user) throws Exception {
        prefs().putString("token", user.getString("token")).commit();
        account.setUserInfo(UserInfo.fromJson(user));
    }

    private static AccountManagementActivity open() {
        return Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
    }


    /**
     * Types into the latest password dialog and confirms, a second after any earlier tap.
     */
    private static void confirmPassword(String password) {
        // Advancing the looper clock a second first makes this click come a second after any
        // earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText(password);
        dialog.getConfirmButton().performClick();
    }

    @Test
    public void showsEmailAndSignInsWithPasswordRowOnlyWithEmail() throws Exception {
        // A user with an email sees the Password row and the email in the Email row's note.
        signIn(server.addUser("ann@example.com", "secret"));
        AccountManagementActivity activity = open();
        assertEquals(Arrays.asList("Email", "Password", "WeChat", "QQ", "Weibo", "Google", "Signed-in devices", "Delete account", "Sign out"),
                OptionRows.titles(activity));
        assertEquals("ann@example.com", OptionRows.note(activity, "Email"));
        assertEquals("Not bound", OptionRows.note(activity, "QQ"));

        // A null email creates a user without an email, whose screen drops the Password row.
        signIn(server.addUser(null, "secret"));
        activity = open();
        assertEquals("Not bound", OptionRows.note(activity, "Email"));
        assertFalse(OptionRows.titles(activity).contains("Password"));
    }

    @Test
    public void bindingStoresTheUserAndRejectsAnAccountOfAnotherUser() throws Exception {
        JSONObject ann = server.addUser("ann@example.com", "secret");
        signIn(ann);
        AccountManagementActivity activity = open();
        OptionRows.click(activity, "QQ");
        Fixtures.awaitToast("Bound");
        assertEquals("qq-1", account.getQqId());
        assertEquals("Ann QQ", OptionRows.note(activity, "QQ"));

        // Bob tries to bind qq-1, which Ann already holds, so the server refuses and nothing is
        // stored.
        signIn(server.addUser("bob@example.com", "secret"));
        activity = open();
        OptionRows.click(activity, "QQ");
        Fixtures.awaitToast("This account is bound to another user");
        assertNull(account.getQqId());
    }

    @Test
    public void noServerGivesTheNoNetworkFailure() throws Exception {
        signIn(server.addUser("ann@example.com", "secret"));
        AccountManagementActivity activity = open();
        // Stopped after the screen opens, so only the bind request finds no server.
        server.stop();
        OptionRows.click(activity, "QQ");
        Fixtures.awaitToast("No network connection");
        assertNull(account.getQqId());
    }

    @Test
    public void unbindAndDeleteNeedTheRightPassword() throws Exception {
        signIn(server.addUser("ann@example.com", "secret"));
        AccountManagementActivity activity = open();
        OptionRows.click(activity, "QQ");
        Fixtures.awaitToast("Bound");

        OptionRows.click(activity, "QQ");
        // An empty password is rejected before any request, and the dialog stays open for another
        // try.
        confirmPassword("");
        assertEquals("Enter your password", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirmPassword("wrong");
        Fixtures.awaitToast("Wrong password");
        // A wrong password leaves the QQ binding in place.
        assertEquals("qq-1", account.getQqId());

        OptionRows.click(activity, "QQ");
        confirmPassword("secret");
        Fixtures.awaitToast("Unbound");
        assertNull(account.getQqId());
        assertEquals("Not bound", OptionRows.note(activity, "QQ"));

        // Deleting needs a confirm dialog first and then the password dialog.
        OptionRows.click(activity, "Delete account");
        ((ActionDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        confirmPassword("secret");
        Fixtures.awaitToast("Account deleted");
        assertFalse(account.isLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutEmailUnbindAndDeleteOnlyToast() throws Exception {
        // Without an email, unbinding and deleting stop at a toast and never ask for a password.
        signIn(server.addUser(null, "secret"));
        AccountManagementActivity activity = open();
        OptionRows.click(activity, "QQ");
        Fixtures.awaitToast("Bound");
        OptionRows.click(activity, "QQ");
        assertEquals("Bind an email first", ShadowToast.getTextOfLatestToast());
        OptionRows.click(activity, "Delete account");
        ActionDialog confirm = (ActionDialog) ShadowDialog.getLatestDialog();
        confirm.getConfirmButton().performClick();
        assertEquals("Bind an email first", ShadowToast.getTextOfLatestToast());
        // The confirm dialog closes and the user stays signed in.
        assertFalse(confirm.isShowing());
        assertTrue(account.isLoggedIn());
    }

    @Test
    public void logoutSignsOutOrOnlyToastsWhenSignedOut() throws Exception {
        signIn(server.addUser("ann@example.com", "secret"));
        AccountManagementActivity activity = open();
        // Signing out confirms first, then clears the login and closes the screen.
        OptionRows.click(activity, "Sign out");
        ((ActionDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        assertEquals("Signed out", ShadowToast.getTextOfLatestToast());
        assertFalse(account.isLoggedIn());
        assertTrue(activity.isFinishing());

        // A second sign-out while already signed out only toasts, and the screen stays open.
        activity = open();
        OptionRows.click(activity, "Sign out");
        ((ActionDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        assertEquals("Not signed in", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
