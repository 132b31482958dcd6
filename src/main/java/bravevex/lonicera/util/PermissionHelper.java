/*
 * Requests Android runtime permissions for an activity, or through a fragment when one is given,
 * and reports the outcome to a one-shot callback. requestPermissions checks each permission first
 * and answers at once when all are held; otherwise it stores the callback and asks the platform
 * under a fixed request code. The host must forward its onRequestPermissionsResult here, where the
 * code is matched, the stored callback cleared and onGranted or onDenied called.
 */
package bravevex.lonicera.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

/**
 * 运行时权限的申请
 */
public class PermissionHelper {
    /**
     * Marks this helper's requests; a result arriving with any other code is ignored.
     */
    private static final int REQUEST_CODE = 701;

    private final Activity activity;
    private final Fragment fragment;
    private PermissionCallback callback;

    public PermissionHelper(Activity activity) {
        this(activity, null);
    }

    /**
     * Asks through the fragment, whose onRequestPermissionsResult then gets the result.
     */
    public PermissionHelper(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Reports at once when every permission is already granted, else asks the platform and reports
     * from onRequestPermissionsResult.
     */
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            // The &= keeps looping over every permission, but the result stays false once any one
            // is missing.
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
            return;
        }
        this.callback = callback;
        if (fragment != null) {
            fragment.requestPermissions(permissions, REQUEST_CODE);
        } else {
            activity.requestPermissions(permissions, REQUEST_CODE);
        }
    }

    /**
     * Granted only when the platform granted every permission asked for.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        PermissionCallback current = callback;
        // Cleared before reporting, so a repeated result for the same code finds no callback and
        // does nothing.
        callback = null;
        // An empty result array counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            current.onGranted();
        } else {
            current.onDenied();
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
