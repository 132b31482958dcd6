package bravevex.lonicera.backup;

import java.io.File;

/**
 * 本地的一个备份文件及其信息
 */
public class BackupFile {
    public final File file;
    /**
     * Not valid when the file cannot be read as a backup.
     */
    public final BackupInfo info;

    public BackupFile(File file, BackupInfo info) {
        this.file = file;
        this.info = info;
    }
}
