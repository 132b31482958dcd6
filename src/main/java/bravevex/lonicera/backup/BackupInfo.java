package bravevex.lonicera.backup;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 备份文件的信息：从备份文件的文本（JSON，含 groupKey 与 time）中读出
 */
public class BackupInfo {
    /**
     * Whether the text is a backup with a group key and a time.
     */
    public boolean valid;
    /**
     * Backups with the same key are trimmed together.
     */
    public String groupKey;
    /**
     * When the backup was made, in milliseconds.
     */
    public long time;
    public File file;

    /**
     * Reads the backup's text; text that is not JSON, or has no group key or time, is not valid.
     */
    public static BackupInfo parse(String text) {
        BackupInfo info = new BackupInfo();
        try {
            JSONObject json = new JSONObject(text);
            info.groupKey = json.optString("groupKey", null);
            info.time = json.optLong("time");
            info.valid = info.groupKey != null && info.time > 0;
        } catch (JSONException e) {
            info.valid = false;
        }
        return info;
    }
}
