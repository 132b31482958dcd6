package bravevex.lonicera.data.dao;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 往来联系人的统计
 */
public class ContactStats {

    /**
     * Contacts with at least one bill that is not settled.
     */
    public static int countActiveContacts(SQLiteDatabase db) {
        return (int) DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM contacts WHERE id IN (SELECT contact_id FROM bills WHERE amount <> repaid)", null);
    }

    /**
     * Every contact.
     */
    public static int countPeople(SQLiteDatabase db) {
        return (int) DatabaseUtils.queryNumEntries(db, "contacts");
    }
}
