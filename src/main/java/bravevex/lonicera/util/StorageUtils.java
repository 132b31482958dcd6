/*
 * Static helpers that read installation and device facts: night mode from a Configuration; the
 * package's version, install time and "channel" meta-data through PackageManager; active network
 * connectivity; the status bar height from the system dimension resource; and Build fields. The
 * package lookups use the app's own package name, and a NameNotFoundException from them is
 * rethrown unchecked as IllegalStateException.
 */
package bravevex.lonicera.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 系统与安装信息
 */
public class StorageUtils {

    /**
     * Whether the configuration is in the system's dark (night) mode.
     */
    public static boolean isNightMode(Configuration config) {
        // Masks out the night bits of uiMode, so other mode flags sharing the field do not affect
        // the comparison.
        return (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Flags 0 asks only for the basic package record; the version and install-time getters all go
     * through here.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The installed version code.
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * When the app was first installed, in milliseconds.
     */
    public static long getInstallTime(Context context) {
        return getPackageInfo(context).firstInstallTime;
    }

    /**
     * The store the app was published through: the manifest's "channel" meta-data.
     */
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled in; a missing "channel" key yields
            // null from Bundle.getString.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Null active network info means there is no default network; info that is present but not
        // connected also gives false.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The system status bar's height in pixels, 0 where the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks the dimension up by name in the android package; getIdentifier returns 0 when no
        // such resource exists.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
