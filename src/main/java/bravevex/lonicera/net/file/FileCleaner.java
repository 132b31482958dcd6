package bravevex.lonicera.net.file;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 删除不再需要的本地文件（如账本封面）
 */
public class FileCleaner {

    /**
     * Deletes the file at a local path, a relative one under the app's files; empty paths and
     * URLs are left alone.
     */
    public static void delete(Context context, String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return;
        }
        File file = new File(path);
        (file.isAbsolute() ? file : new File(context.getFilesDir(), path)).delete();
    }
}
