package bravevex.lonicera.transfer.importing;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import bravevex.lonicera.model.TransactionType;

/**
 * 按导入设置读取 CSV 文件中的交易
 */
public class Importer {
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private final InputStream in;
    private final ImportConfig config;
    private final String encoding;

    /**
     * @param in       the file; null when it could not be opened
     * @param encoding the file's charset name
     */
    public Importer(InputStream in, ImportConfig config, String encoding) {
        this.in = in;
        this.config = config;
        this.encoding = encoding;
    }

    /**
     * Reads the file into records and closes it. A row is left out when its amount is not a
     * number (such as a header line), its date can't be read, or under the label policy its type
     * cell holds neither label. Blank lines are skipped.
     *
     * @throws ColumnOutOfRangeException when a row has fewer cells than a configured column
     */
    public List<ImportRecord> parse() throws IOException, ColumnOutOfRangeException {
        if (in == null) {
            throw new FileNotFoundException("the file could not be opened");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
        try {
            reader.mark(1);
            if (reader.read() != '\uFEFF') {
                reader.reset();
            }
            List<ImportRecord> records = new ArrayList<>();
            List<String> row;
            for (int index = 0; (row = readRow(reader)) != null; index++) {
                ImportRecord record = toRecord(row, index);
                if (record != null) {
                    records.add(record);
                }
            }
            return records;
        } finally {
            reader.close();
        }
    }

    /**
     * The cells of the next row, null at the end. A quoted cell may hold commas, line breaks and
     * doubled quotes.
     */
    private static List<String> readRow(Reader reader) throws IOException {
        int c = reader.read();
        if (c < 0) {
            return null;
        }
        List<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (; c >= 0; c = reader.read()) {
            if (quoted) {
                if (c != '"') {
                    cell.append((char) c);
                    continue;
                }
                reader.mark(1);
                if (reader.read() == '"') {
                    cell.append('"');
                } else {
                    reader.reset();
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                cells.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n') {
                break;
            } else if (c != '\r') {
                cell.append((char) c);
            }
        }
        cells.add(cell.toString());
        return cells;
    }

    /**
     * The trimmed cell of the column (from 1); null for an ignored or unset column or an empty
     * cell.
     */
    private static String cell(List<String> row, int index, int column) throws ColumnOutOfRangeException {
        if (column < 1) {
            return null;
        }
        if (column > row.size()) {
            throw new ColumnOutOfRangeException(index, column, row.size());
        }
        String text = row.get(column - 1).trim();
        return text.isEmpty() ? null : text;
    }

    private ImportRecord toRecord(List<String> row, int index) throws ColumnOutOfRangeException {
        if (row.size() == 1 && row.get(0).trim().isEmpty()) {
            return null;
        }
        ImportRecord record = new ImportRecord();
        String amountText = cell(row, index, config.amountColumn);
        String typeText = cell(row, index, config.typePolicy == ImportColumn.COLUMN_LABEL ? config.typeColumn : 0);
        String dateText = cell(row, index, config.dateColumn);
        record.category = cell(row, index, config.categoryColumn);
        record.parentCategory = cell(row, index, config.parentCategoryColumn);
        record.account = config.accountName == null || config.accountName.isEmpty() ? cell(row, index, config.accountColumn)
                : config.accountName;
        record.note = cell(row, index, config.noteColumn);
        record.project = cell(row, index, config.projectColumn);
        record.merchant = cell(row, index, config.merchantColumn);

        double amount;
        try {
            // Currency signs, grouping commas and spaces are dropped: "¥1,234.50" is 1234.5.
            amount = Double.parseDouble(amountText == null ? "" : amountText.replaceAll("[^0-9.\\-]", ""));
        } catch (NumberFormatException e) {
            return null;
        }
        if (config.typePolicy == ImportColumn.COLUMN_LABEL) {
            if (config.expenseLabel != null && config.expenseLabel.equals(typeText)) {
                record.type = TransactionType.EXPENSE;
            } else if (config.incomeLabel != null && config.incomeLabel.equals(typeText)) {
                record.type = TransactionType.INCOME;
            } else {
                return null;
            }
        } else if (config.typePolicy == ImportColumn.AMOUNT_SIGN) {
            record.type = amount < 0 ? TransactionType.EXPENSE : TransactionType.INCOME;
        } else {
            record.type = TransactionType.EXPENSE;
        }
        record.amount = Math.abs(amount);

        Date date = dateText == null ? new Date() : parseDate(dateText);
        if (date == null) {
            return null;
        }
        record.time = (int) (date.getTime() / 1000);
        return record;
    }

    /**
     * A date with or without the time, its parts joined by "-", "/" or "."; null when it can't
     * be read.
     */
    private static Date parseDate(String text) {
        String normalized = text.replace('/', '-').replace('.', '-');
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(normalized, position);
            if (date != null && position.getIndex() == normalized.length()) {
                return date;
            }
        }
        return null;
    }
}
