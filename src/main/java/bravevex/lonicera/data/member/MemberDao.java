/*
 * Reads and writes book members in the members table of the app database. getMembers builds each
 * Member from the columns in the same order that save writes them. save inserts or replaces,
 * update changes only the role, and the two delete methods remove either one member or every
 * member of a book. The role is stored as the enum constant's name and parsed back by name.
 * syncTime is neither read nor written here.
 */
package bravevex.lonicera.data.member;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 账本成员的读写（应用库）
 */
public class MemberDao {

    /**
     * The book's members by member id.
     */
    public static List<Member> getMembers(SQLiteDatabase db, String bookId) {
        // The selected columns give the indexes 0 to 5 used below, so changing this list means
        // changing those indexes too.
        Cursor c = db.rawQuery("SELECT member_id, book_id, user_id, account, avatar_url, role FROM members WHERE book_id = ?",
                new String[]{bookId});
        List<Member> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                Member member = new Member();
                member.memberId = c.getLong(0);
                member.bookId = c.getString(1);
                member.userId = c.getString(2);
                member.account = c.getString(3);
                member.avatarUrl = c.getString(4);
                // valueOf throws IllegalArgumentException for a stored name that no MemberRole
                // constant has, so renaming a constant breaks reading rows saved under the old
                // name.
                member.role = MemberRole.valueOf(c.getString(5));
                list.add(member);
            }
        } finally {
            // Closing in finally releases the cursor even when valueOf throws partway through the
            // rows.
            c.close();
        }
        return list;
    }

    /**
     * Each member becomes its own insert with no transaction around the loop, and role must be
     * non-null or name() throws. A row that clashes with an existing one on a unique constraint
     * replaces it, so saving a member again overwrites its stored fields.
     */
    public static void save(SQLiteDatabase db, List<Member> members) {
        for (Member member : members) {
            ContentValues values = new ContentValues();
            values.put("member_id", member.memberId);
            values.put("book_id", member.bookId);
            values.put("user_id", member.userId);
            values.put("account", member.account);
            values.put("avatar_url", member.avatarUrl);
            values.put("role", member.role.name());
            db.insertWithOnConflict("members", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Stores the member's role.
     */
    public static void update(SQLiteDatabase db, Member member) {
        ContentValues values = new ContentValues();
        values.put("role", member.role.name());
        // Only the role column is written, matched by member id; if no row has that id, nothing
        // changes.
        db.update("members", values, "member_id = ?", new String[]{String.valueOf(member.memberId)});
    }

    /**
     * Deletes every member of the book.
     */
    public static void delete(SQLiteDatabase db, String bookId) {
        db.delete("members", "book_id = ?", new String[]{bookId});
    }

    /**
     * Removes the single row with this member id, whatever its book.
     */
    public static void delete(SQLiteDatabase db, long memberId) {
        db.delete("members", "member_id = ?", new String[]{String.valueOf(memberId)});
    }
}
