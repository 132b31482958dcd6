/*
 * Checks how Importer turns CSV bytes into ImportRecords: how each ImportColumn policy decides the
 * type, which date and amount forms it reads, which rows it drops, and how it handles encodings, a
 * byte order mark and quoted cells. Every case goes through parse with the same column layout, and
 * summary reduces the records to type, amount and note so a whole result fits in one string.
 */
package bravevex.lonicera.transfer.importing;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.List;

import bravevex.lonicera.model.TransactionType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ImporterTest {

    /**
     * Date in column 1, type 2, amount 3, note 4; the rest ignored.
     */
    private static List<ImportRecord> parse(ImportColumn policy, String encoding, byte[] bytes) throws Exception {
        ImportConfig config = new ImportConfig();
        config.typePolicy = policy;
        config.expenseLabel = "Out";
        config.incomeLabel = "In";
        config.dateColumn = 1;
        config.typeColumn = 2;
        config.amountColumn = 3;
        config.noteColumn = 4;
        // These three are set to 0, outside the 1-based columns used above.
        config.categoryColumn = config.accountColumn = config.merchantColumn = 0;
        return new Importer(new ByteArrayInputStream(bytes), config, encoding).parse();
    }

    private static List<ImportRecord> parse(ImportColumn policy, String text) throws Exception {
        return parse(policy, "UTF-8", text.getBytes("UTF-8"));
    }

    private static String summary(List<ImportRecord> records) {
        StringBuilder text = new StringBuilder();
        for (ImportRecord r : records) {
            text.append(r.type).append(' ').append(r.amount).append(' ').append(r.note).append(';');
        }
        return text.toString();
    }

    @Test
    public void eachTypePolicy() throws Exception {
        // The rows carry the types Out, In and Transfer, against the labels Out and In.
        String rows = "2024-01-01,Out,-3,a\n2024-01-01,In,4,b\n2024-01-01,Transfer,5,c\n";
        // COLUMN_LABEL drops the row whose type matches neither label. Amounts come out positive,
        // so -3 reads as 3.
        assertEquals("EXPENSE 3.0 a;INCOME 4.0 b;", summary(parse(ImportColumn.COLUMN_LABEL, rows)));
        // AMOUNT_SIGN takes the type from the sign: -3 is an expense and the rest are income,
        // including the Transfer row.
        assertEquals("EXPENSE 3.0 a;INCOME 4.0 b;INCOME 5.0 c;", summary(parse(ImportColumn.AMOUNT_SIGN, rows)));
        assertEquals("EXPENSE 3.0 a;EXPENSE 4.0 b;EXPENSE 5.0 c;", summary(parse(ImportColumn.ALL_EXPENSE, rows)));
    }

    @Test
    public void datesAndAmounts() throws Exception {
        List<ImportRecord> records = parse(ImportColumn.ALL_EXPENSE, "Date,Type,Amount,Note\r\n"
                + "2024/03/05 14:30:15,,\"¥1,234.50\",a\r\n"
                + "2024-3-5 14:30,, 7 ,b\r\n"
                + "\r\n"
                + "2024.03.05,,8,c\r\n"
                + "05/03/2024,,9,unreadable date\r\n"
                + "2024-02-30,,9,no such day\r\n"
                + ",,10,no date");
        // The header, the blank line, the day-first date and the impossible Feb 30 are dropped,
        // while the row with an empty date is kept. The currency sign and thousands separator are
        // stripped from ¥1,234.50, and the spaces around 7 are trimmed.
        assertEquals("EXPENSE 1234.5 a;EXPENSE 7.0 b;EXPENSE 8.0 c;EXPENSE 10.0 no date;", summary(records));
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.MARCH, 5, 14, 30, 15);
        // Missing seconds read as 0 and a missing time as midnight, so rows 1 and 2 sit 15 s and
        // 14:30:15 before row 0.
        assertEquals(day.getTimeInMillis() / 1000, records.get(0).time);
        assertEquals(day.getTimeInMillis() / 1000 - 15, records.get(1).time);
        assertEquals(day.getTimeInMillis() / 1000 - (14 * 60 + 30) * 60 - 15, records.get(2).time);
        // The row with no date takes the current time, checked to within a minute.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - records.get(3).time) < 60);
    }

    @Test
    public void encodingsByteOrderMarkAndQuotedCells() throws Exception {
        // GBK bytes decode correctly when GBK is the encoding given.
        assertEquals("EXPENSE 2.0 早餐;", summary(parse(ImportColumn.ALL_EXPENSE, "GBK", ",,2,早餐".getBytes("GBK"))));
        // A leading byte order mark doesn't stop the first row from being read.
        byte[] bom = "\uFEFF2024-01-01,,3,x".getBytes("UTF-8");
        assertEquals("EXPENSE 3.0 x;", summary(parse(ImportColumn.ALL_EXPENSE, "UTF-8", bom)));
        // A quoted cell may hold commas, a newline and doubled quotes, each pair of which reads as
        // a single quote.
        assertEquals("EXPENSE 4.0 say \"hi\",\nbye;",
                summary(parse(ImportColumn.ALL_EXPENSE, ",,4,\"say \"\"hi\"\",\nbye\"")));
    }
}
