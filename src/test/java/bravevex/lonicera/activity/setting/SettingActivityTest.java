/*
 * Checks the settings hub: which rows it lists for the stored login and version state, where each
 * row leads, and how the backup row waits for storage permission. Preferences are seeded before
 * the page is built, since the tests expect the row list to reflect them at setup. A destination
 * is named by the started intent's class for explicit intents, or by its action otherwise.
 */
package bravevex.lonicera.activity.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import bravevex.lonicera.Navigator;
import bravevex.lonicera.globe.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static void store(String key, Object value) {
        // commit() writes synchronously, so a page built right after sees the value. Values other
        // than String are cast to Integer, and any other type throws ClassCastException.
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putInt(key, (Integer) value);
        }
        editor.commit();
    }

    private static String opened(SettingActivity activity, String title) {
        OptionRows.click(activity, title);
        // Takes the next intent from the shadow's started queue, so each call uses up one intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void listsItemsAndOpensEachDestination() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Backup is left out of the destinations checked here because it asks for permission
        // first, as covered below.
        assertEquals(Arrays.asList("Options", "Security", "Backup", "Sync", "About"), OptionRows.titles(activity));
        // With no newer version stored, the new-version flag on About stays hidden.
        assertEquals(View.GONE, OptionRows.row(activity, "About").findViewById(R.id.new_flag).getVisibility());
        assertEquals(OptionActivity.class.getName(), opened(activity, "Options"));
        assertEquals(Navigator.ACTION_PREFIX + "SECURITY", opened(activity, "Security"));
        assertEquals(SyncActivity.class.getName(), opened(activity, "Sync"));
        assertEquals(Navigator.ACTION_PREFIX + "ABOUT", opened(activity, "About"));
    }

    @Test
    public void loginAndNewerVersionAddRows() {
        // A token adds "Account management" as the first row, and a stored latest version code of
        // 2 shows the About flag.
        store("token", "t1");
        store("latestVersionCode", 2);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Account management", OptionRows.titles(activity).get(0));
        assertEquals(View.VISIBLE, OptionRows.row(activity, "About").findViewById(R.id.new_flag).getVisibility());
        assertEquals("bravevex.lonicera.activity.accountmanagement.AccountManagementActivity", opened(activity, "Account management"));
    }

    @Test
    public void backupAsksForStorageAndOpensOnlyWhenGranted() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        OptionRows.click(activity, "Backup");
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // Drains the intent that the permission request left in the started queue, so the next
        // check sees only what follows the result.
        shadow.getNextStartedActivity();
        // One of the two permissions denied means no backup page and a toast. The second page
        // grants both and gets BACKUP.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(null, shadow.getNextStartedActivity());
        assertEquals("Storage permission is needed", ShadowToast.getTextOfLatestToast());

        // A new page, as the platform takes one request at a time.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadow = shadowOf(activity);
        OptionRows.click(activity, "Backup");
        request = shadow.getLastRequestedPermission();
        shadow.getNextStartedActivity();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Navigator.ACTION_PREFIX + "BACKUP", shadow.getNextStartedActivity().getAction());

        // Once both permissions are granted app-wide, a tap opens backup directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        OptionRows.click(activity, "Backup");
        assertEquals(Navigator.ACTION_PREFIX + "BACKUP", shadow.getNextStartedActivity().getAction());
    }
}
