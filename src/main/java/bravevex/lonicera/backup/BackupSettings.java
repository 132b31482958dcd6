package bravevex.lonicera.backup;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import bravevex.lonicera.store.DataRepository;

/**
 * 云备份的设置：WebDAV 服务器、账号、远程目录与自动清理，保存在 SharedPreferences
 */
public class BackupSettings {
    private static final String KEY_SERVER_URL = "serverUrl";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_REMOTE_DIRECTORY = "remoteDirectory";
    private static final String KEY_AUTO_CLEAN = "autoClean_";
    private static final String KEY_MAX_BACKUP_COUNT = "maxBackupCount";
    /**
     * The WebDAV server on this machine; a run or test points serverUrl elsewhere.
     */
    private static final String DEFAULT_SERVER_URL = "http://localhost:8700/";

    private final SharedPreferences prefs;

    public BackupSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getServerUrl() {
        return prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    /**
     * Empty when the server asks for no sign-in.
     */
    public String getUsername() {
        return prefs.getString(KEY_USERNAME, "");
    }

    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, "");
    }

    /**
     * The folder on the server that holds the backups.
     */
    public String getRemoteDirectory() {
        return prefs.getString(KEY_REMOTE_DIRECTORY, "lonicera");
    }

    /**
     * The book's own folder of backups on this device.
     */
    public String getLocalDirectory(Context context, String bookId) {
        return new File(context.getExternalFilesDir("backup"), bookId).getPath();
    }

    /**
     * Auto clean is set per signed-in user (key autoClean_ and the user id), off by default.
     */
    public boolean isAutoCleanEnabled(DataRepository user) {
        return prefs.getBoolean(KEY_AUTO_CLEAN + user.getUserId(), false);
    }

    /**
     * How many backups of a group auto clean keeps below; 0 keeps all.
     */
    public int getMaxBackupCount() {
        return prefs.getInt(KEY_MAX_BACKUP_COUNT, 10);
    }
}
