package bravevex.lonicera.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 文件与文件夹的复制和删除
 */
public class FileUtils {

    /**
     * Deletes the file, or the folder with all it holds; one that is not there is left alone.
     */
    public static void deleteRecursively(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Delete failed:" + file);
        }
    }

    /**
     * Copies the folder's files and folders into the target folder, creating it.
     */
    public static void copyDirectory(File from, File to) throws IOException {
        if (!to.isDirectory() && !to.mkdirs()) {
            throw new IOException("Cannot create " + to);
        }
        File[] children = from.listFiles();
        if (children == null) {
            throw new IOException("Cannot list " + from);
        }
        for (File child : children) {
            if (child.isDirectory()) {
                copyDirectory(child, new File(to, child.getName()));
            } else {
                copyFile(child, new File(to, child.getName()));
            }
        }
    }

    /**
     * Copies the file, replacing the target.
     */
    public static void copyFile(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
