package bravevex.lonicera.util;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 在用户选择的目录中创建文件，打开用户选择的文件
 */
public class FileHelper {

    /**
     * Creates the file in the folder: a file:// folder directly, a document tree through
     * DocumentsContract. Returns the new file's uri, or null when it cannot be made.
     */
    public static Uri createFile(Context context, Uri folderUri, String mimeType, String name) {
        try {
            if ("file".equals(folderUri.getScheme())) {
                File file = new File(folderUri.getPath(), name);
                return file.createNewFile() || file.isFile() ? Uri.fromFile(file) : null;
            }
            Uri folder = DocumentsContract.buildDocumentUriUsingTree(folderUri, DocumentsContract.getTreeDocumentId(folderUri));
            return DocumentsContract.createDocument(context.getContentResolver(), folder, mimeType, name);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the picked file for reading; null when there is none or it can't be opened.
     */
    public static InputStream resolve(Context context, Uri uri) {
        try {
            return uri == null ? null : context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
