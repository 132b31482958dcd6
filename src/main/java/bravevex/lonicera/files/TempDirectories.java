package bravevex.lonicera.files;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 应用缓存中的临时文件夹
 */
public class TempDirectories {

    /**
     * Creates an empty folder with the name under the cache folder's temp folder.
     */
    public static File create(Context context, String name) throws IOException {
        File dir = new File(new File(context.getCacheDir(), "temp"), name);
        if (!dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return dir;
    }
}
