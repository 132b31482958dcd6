/*
 * Keeps the current book's local backup folder and a WebDAV remote directory in step, and lists,
 * uploads, downloads, deletes and prunes backups. The local folder is looked up again on each call
 * from the settings and the application's current book id, so switching books changes which folder
 * is used. Uploads write to the server first and then copy into the local folder. Downloads
 * replace the whole local folder with the remote ".ab" files. Pruning reads each local ".ab" file,
 * groups the valid ones by group key, and deletes the oldest copies both remotely and locally.
 * Most public methods are synchronized on this instance, so these folder operations do not
 * interleave.
 */
package bravevex.lonicera.backup;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bravevex.android.sdk.webdav.WebDavFileSystem;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.files.TempDirectories;
import bravevex.lonicera.util.ComparisonUtils;
import bravevex.lonicera.util.FileUtils;
import bravevex.lonicera.util.IdUtils;
import bravevex.lonicera.util.TextFiles;

/**
 * 云备份文件管理
 */
public class BackupManager {
    private final Context context;

    /**
     * Built once in the constructor from the server URL, credentials and remote directory, so
     * settings changed later are not picked up by this instance.
     */
    private final WebDavFileSystem webDav;

    private final BackupSettings settings;

    public BackupManager(Context context, BackupSettings settings) {
        this.context = context;
        this.settings = settings;
        webDav = new WebDavFileSystem(settings.getServerUrl(), settings.getUsername(), settings.getPassword(), settings.getRemoteDirectory());
    }

    /**
     * Lists only the local folder; it does not contact the server.
     */
    public synchronized List<BackupFile> listBackups() {
        LoniceraApplication app = LoniceraApplication.from(context);
        return BackupParser.listFiles(settings.getLocalDirectory(context, app.getBook().id));
    }

    /**
     * Returns the parsed backup infos in the local folder that belong to one group key.
     */
    public synchronized List<BackupInfo> listBackupsFor(String groupKey) {
        LoniceraApplication app = LoniceraApplication.from(context);
        return BackupParser.listInfos(settings.getLocalDirectory(context, app.getBook().id), groupKey);
    }

    /**
     * The remote copy is deleted first, so if the server call throws, the local file is left in
     * place. Only a failed local delete is reported with the file name.
     */
    public void deleteBackup(File backup) throws IOException {
        webDav.deleteFile(backup.getName());
        if (!backup.delete()) {
            throw new IOException("Delete failed:" + backup.getName());
        }
    }

    /**
     * Files are fetched into a fresh temporary directory first. The local folder is wiped only
     * after every download has succeeded, so a network failure leaves the existing local backups
     * untouched.
     */
    public synchronized void downloadAll(WebDavFileSystem.ProgressListener listener) throws IOException {
        File tempDir = TempDirectories.create(context, IdUtils.newId());
        try {
            // Only files whose names end in ".ab" are downloaded; other files in the remote
            // directory are ignored.
            webDav.getAllFiles(tempDir, new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".ab");
                }
            }, listener);

            LoniceraApplication app = LoniceraApplication.from(context);
            File backupDir = new File(settings.getLocalDirectory(context, app.getBook().id));
            // The old folder is removed before the copy, so local files that no longer exist on
            // the server disappear.
            FileUtils.deleteRecursively(backupDir);
            FileUtils.copyDirectory(tempDir, backupDir);
        } finally {
            // A failure to clean up the temporary directory is only printed, so it cannot hide an
            // exception from the try block or turn a successful download into a failure.
            try {
                FileUtils.deleteRecursively(tempDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void ensureRemoteDirectory() throws IOException {
        webDav.ensureDirectoryExists();
    }

    /**
     * If the server upload throws, no local copy is made. The local copy keeps the source file's
     * name, so a second upload of the same name overwrites it.
     */
    public synchronized void upload(File localBackup) throws IOException {
        webDav.putFile(localBackup);

        LoniceraApplication app = LoniceraApplication.from(context);
        File backupDir = new File(settings.getLocalDirectory(context, app.getBook().id));
        if (!backupDir.exists()) {
            // A folder that cannot be created is reported as FileNotFoundException, after the
            // remote upload has already happened.
            if (!backupDir.mkdirs()) {
                throw new FileNotFoundException();
            }
        }
        FileUtils.copyFile(localBackup, new File(backupDir, localBackup.getName()));
    }

    /**
     * Returns without doing anything when auto-clean is off, when the limit is zero or negative,
     * or when the folder is missing or has no ".ab" files.
     */
    public synchronized void trimOldBackups() throws IOException {
        LoniceraApplication app = LoniceraApplication.from(context);
        if (!settings.isAutoCleanEnabled(app.getDataRepository())) {
            return;
        }

        //最大的备份数量
        int maxCount = settings.getMaxBackupCount();
        if (maxCount <= 0) {
            return;
        }

        File backupDir = new File(settings.getLocalDirectory(context, app.getBook().id));
        if (!backupDir.exists()) {
            return;
        }
        //只遍历备份文件夹当前一层子文件
        File[] list = backupDir.listFiles(new FileFilter() {
            // Subdirectories are skipped even if their names end in ".ab".
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getName().endsWith(".ab");
            }
        });
        if (list == null || list.length <= 0) {
            return;
        }

        // Each group key is trimmed on its own, so the limit applies per group and not to the
        // folder as a whole.
        Map<String, List<BackupInfo>> map = new HashMap<>();
        for (File f : list) {
            try {
                String text = TextFiles.readFile(f, "UTF-8");
                BackupInfo backupInfo = BackupInfo.parse(text);
                // Files that fail to read or parse, or that parse as invalid, are never deleted by
                // this method.
                if (!backupInfo.valid) {
                    continue;
                }
                backupInfo.file = f;
                List<BackupInfo> backupInfos = map.get(backupInfo.groupKey);
                if (backupInfos == null) {
                    backupInfos = new ArrayList<>();
                    map.put(backupInfo.groupKey, backupInfos);
                }
                backupInfos.add(backupInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (map.isEmpty()) {
            return;
        }

        for (List<BackupInfo> backupInfos : map.values()) {
            if (backupInfos == null || backupInfos.isEmpty()) {
                continue;
            }
            //按照备份时间排序
            Collections.sort(backupInfos, new Comparator<BackupInfo>() {
                @Override
                public int compare(BackupInfo lhs, BackupInfo rhs) {
                    return ComparisonUtils.compare(lhs.time, rhs.time);
                }
            });

            // The loop stops one below the limit. For example, with maxCount 5 and 7 files in a
            // group, it removes entries from the front of the time-sorted list until 4 remain,
            // deleting 3 files.
            while (backupInfos.size() >= maxCount) {
                BackupInfo oldest = backupInfos.get(0);
                webDav.deleteFile(oldest.file.getName());
                oldest.file.delete();
                backupInfos.remove(0);
            }
        }
    }

}
