/*
 * Checks a first start under the zh-rCN locale: one book must exist, its currency code must be CNY
 * and it must hold two seeded accounts.
 */
package bravevex.lonicera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bravevex.lonicera.data.book.BookDao;
import bravevex.lonicera.data.dao.AccountDao;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoniceraApplicationTest {

    @Test
    @Config(qualifiers = "zh-rCN")
    public void firstStartCreatesOneSeededBookInTheLocaleCurrency() {
        LoniceraApplication app = LoniceraApplication.getInstance();
        // Books are counted in the temp database, while accounts are counted in the current book's
        // database.
        assertEquals(1, BookDao.count(app.getTempDatabase()));
        assertEquals("CNY", app.getBook().currencyCode);
        assertEquals(2, AccountDao.count(app.getDatabase()));
    }
}
