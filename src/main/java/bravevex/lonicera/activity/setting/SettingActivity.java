/*
 * Builds the top-level settings menu as rows, each opening another settings page through
 * Navigator. The account row appears only for a logged-in user, the backup row asks for storage
 * permissions first, and the about row can carry a new-version flag. Permission results are passed
 * to the PermissionHelper created in onCreate through onRequestPermissionsResult.
 */
package bravevex.lonicera.activity.setting;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import bravevex.lonicera.Navigator;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.util.PermissionHelper;
import bravevex.lonicera.util.StorageUtils;

/**
 * 设置
 *
 */
public class SettingActivity extends AbstractOptionActivity {

    @Override
    public String getPageTitle() {
        return getString(R.string.app_settings);
    }

    @Override
    public void initOptions() {
        // Added only while logged in, so the number and order of rows depend on login state when
        // the list is built.
        if (getAppSettings().isLoggedIn()) {
            options.add(new OptionItem(getString(R.string.account_management), null, false, false, new OptionClickListener() {
                @Override
                public void onClick(View v, OptionItem optionItem) {
                    Navigator.openAccountManagement(SettingActivity.this);
                }
            }));
        }
        options.add(new OptionItem(getString(R.string.setting_option), null, false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                Navigator.openOption(SettingActivity.this);
            }
        }));
        options.add(new OptionItem(getString(R.string.setting_security), null, false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                Navigator.openSecurity(SettingActivity.this);
            }
        }));
        options.add(new OptionItem(getString(R.string.backup), null, false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                // Both read and write storage are requested; backup opens only from onGranted, and
                // a refusal shows a toast instead.
                permissionHelper.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                Navigator.openBackup(SettingActivity.this);
                            }

                            @Override
                            public void onDenied() {
                                showToast(R.string.com_lack_storage_permission);
                            }
                        });
            }
        }));

        options.add(new OptionItem(getString(R.string.setting_sync), null, false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                Navigator.openSync(SettingActivity.this);
            }
        }));

        OptionItem aboutItem = new OptionItem(getString(R.string.setting_about), null, false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem optionItem) {
                Navigator.openAbout(SettingActivity.this);
            }
        });
        // The flag shows when the latest version code stored in settings is above the installed
        // one, for example 42 against 40; equal codes hide it.
        aboutItem.showNewFlag = getAppSettings().getLatestVersionCode() > StorageUtils.getVersionCode(getApplicationContext());
        options.add(aboutItem);
    }

    /**
     * Set in onCreate; the backup listener reads this field only when the row is tapped.
     */
    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to the helper that made the request, and that is how the backup callbacks
        // get their answer.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
