/*
 * Writes transactions to a document chosen by URI as UTF-8 CSV. The file starts with a localized
 * header line, followed by one line per transaction holding date, type name, category, account,
 * amount, merchant and note. Rows come from TransactionDao.query, so the filter decides both which
 * rows appear and their order, and quote escapes each cell.
 */
package bravevex.lonicera.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.Transaction;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.util.DateFormatUtils;

/**
 * 把交易记录导出为 CSV：一行表头，每笔交易一行
 */
public class CsvExporter {

    /**
     * Writes every transaction of the book, newest first.
     */
    public static void export(Context context, SQLiteDatabase db, Uri uri) throws IOException {
        export(context, db, uri, new TransactionFilter());
    }

    /**
     * Writes the transactions that match the filter, in its order, to the file at the uri.
     */
    public static void export(Context context, SQLiteDatabase db, Uri uri, TransactionFilter filter) throws IOException {
        // A null URI is reported as a FileNotFoundException, the same kind of error as a stream
        // that cannot be opened.
        if (uri == null) {
            throw new FileNotFoundException("no file to write");
        }
        // The query runs before the file is opened, so a failing query leaves the target
        // untouched.
        List<Transaction> transactions = TransactionDao.query(db, filter);
        // Mode "wt" truncates existing content, so a shorter export leaves no trailing bytes from
        // an older file.
        OutputStream out = context.getContentResolver().openOutputStream(uri, "wt");
        if (out == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // Closing the writer in the finally also flushes and closes the underlying output stream.
        Writer writer = new OutputStreamWriter(out, "utf-8");
        try {
            writer.write(context.getString(R.string.export_csv_header));
            writer.write("\n");
            String[] types = context.getResources().getStringArray(R.array.transaction_type_names);
            for (Transaction t : transactions) {
                // Stored times are in seconds, hence the ×1000. The types array is indexed by the
                // type's code, so it needs an entry at every code position.
                String[] cells = {DateFormatUtils.formatDateTime(context, t.time * 1000L), types[t.type.code],
                        t.getCategoryText(context), t.accountName, String.valueOf(t.amount),
                        t.merchantName, t.note};
                for (int i = 0; i < cells.length; i++) {
                    // A comma goes before every cell except the first, giving seven cells per line
                    // with no trailing comma.
                    writer.write((i > 0 ? "," : "") + quote(cells[i]));
                }
                writer.write("\n");
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Quotes a cell that holds a comma, quote or line break; null becomes empty.
     */
    private static String quote(String cell) {
        if (cell == null) {
            return "";
        }
        if (cell.contains(",") || cell.contains("\"") || cell.contains("\n")) {
            // Inner quotes are doubled and the whole cell is wrapped: say "a" becomes "say ""a""".
            return "\"" + cell.replace("\"", "\"\"") + "\"";
        }
        return cell;
    }
}
