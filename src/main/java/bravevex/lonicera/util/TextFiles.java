/*
 * Reads and writes whole text files through byte streams with a named charset, closing the stream
 * it opens, or the stream it is given, even when an IOException is thrown.
 */
package bravevex.lonicera.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文本文件读写
 */
public class TextFiles {

    /**
     * Reads the whole stream as text in the given charset and closes it.
     */
    public static String readStream(InputStream is, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks; read returns -1 at end of stream, and only the n bytes
            // actually read are kept.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decodes once at the end, so a multi-byte character split across two chunks still
            // decodes correctly.
            return out.toString(charset);
        } finally {
            is.close();
        }
    }

    public static String readFile(File file, String charset) throws IOException {
        return readStream(new FileInputStream(file), charset);
    }

    /**
     * Replaces the file's content with the text.
     */
    public static void writeFile(File file, String text, String charset) throws IOException {
        // FileOutputStream truncates an existing file or creates a new one.
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(text.getBytes(charset));
        } finally {
            os.close();
        }
    }
}
