/*
 * Builds accounts through the database-aware Account constructor and checks the fields it fills in
 * and the icon it picks from the name first and the type after.
 */
package bravevex.lonicera.model;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.data.dao.AccountDao;
import bravevex.lonicera.globe.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static Account create(String name, AccountType type) {
        SQLiteDatabase db = LoniceraApplication.getInstance().getDatabase();
        return new Account(db, 5, name, type, 12.5, Visibility.VISIBLE, "desc");
    }

    @Test
    public void newAccountCountsAndPicksItsIcon() {
        SQLiteDatabase db = LoniceraApplication.getInstance().getDatabase();
        Account account = create("PayPal credit card", AccountType.CREDIT_CARD);
        // sortOrder is one more than the number of stored accounts, which puts a new account last.
        assertEquals(AccountDao.count(db) + 1, account.sortOrder);
        assertEquals(0, account.transactionCount);
        assertEquals(12.5, account.amount, 0);
        // The 12.5 passed in becomes amount, while initialBalance stays 0.
        assertEquals(0, account.initialBalance, 0);
        // The keyword is removed first, so PayPal wins over the credit card icon listed before it.
        assertEquals("system:ic_account_paypal", account.iconKey);
        assertEquals(R.drawable.ic_account_paypal, account.getIconResId());
    }

    @Test
    public void iconFallsBackToFullNameThenTypeThenDefault() {
        // "Credit card" matches by its full name despite a VIRTUAL type. "My wallet" matches no
        // name, so it takes the CASH type's icon. RECEIVABLE, and a null name and type, end at the
        // default.
        assertEquals("system:ic_account_credit", create("Credit card", AccountType.VIRTUAL).iconKey);
        assertEquals("system:ic_account_cash", create("My wallet", AccountType.CASH).iconKey);
        assertEquals("system:ic_account_default", create("Shoebox", AccountType.RECEIVABLE).iconKey);
        assertEquals("system:ic_account_default", create(null, null).iconKey);
    }
}
