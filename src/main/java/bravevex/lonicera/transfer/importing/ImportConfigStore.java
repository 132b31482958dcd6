package bravevex.lonicera.transfer.importing;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.model.AccountType;
import bravevex.lonicera.model.TransactionType;

/**
 * 把导入的记录存为交易，分类、账户、项目与商家按名称查找，没有时新建
 */
public class ImportConfigStore {
    private final SQLiteDatabase db;

    public ImportConfigStore(Context context, SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Saves the record as a new transaction. A category without a parent name is looked for under
     * any parent and otherwise made a top category; with a parent name it goes under that parent.
     * A new account is a cash account.
     */
    public void save(ImportRecord record) {
        long parentId = record.parentCategory == null ? 0 : category(record.parentCategory, record.type, 0L);
        long categoryId = parentId;
        if (record.category != null) {
            categoryId = category(record.category, record.type, parentId > 0 ? parentId : null);
        }
        long accountId = 0;
        if (record.account != null) {
            ContentValues extra = new ContentValues();
            extra.put("type", AccountType.CASH.code);
            accountId = findOrAdd("accounts", named(record.account), extra);
        }
        ContentValues values = new ContentValues();
        values.put("id", TransactionDao.nextId(db));
        values.put("type", record.type.code);
        values.put("amount", record.amount);
        values.put("account_id", accountId);
        values.put("category_id", categoryId);
        values.put("merchant_id", record.merchant == null ? 0 : findOrAdd("merchants", named(record.merchant), null));
        values.put("project_id", record.project == null ? 0 : findOrAdd("projects", named(record.project), null));
        values.put("note", record.note);
        values.put("time", record.time);
        values.put("create_time", System.currentTimeMillis() / 1000);
        db.insertOrThrow("transactions", null, values);
    }

    private static ContentValues named(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return values;
    }

    /**
     * @param parentId null to match any parent
     */
    private long category(String name, TransactionType type, Long parentId) {
        ContentValues values = named(name);
        values.put("type", type.code);
        if (parentId != null) {
            values.put("parent_id", parentId);
        }
        return findOrAdd("categories", values, null);
    }

    /**
     * The id of the first row that has all the values, else of a new row with them and the extra
     * values.
     */
    private long findOrAdd(String table, ContentValues values, ContentValues extra) {
        List<String> terms = new ArrayList<>();
        List<String> args = new ArrayList<>();
        for (String key : values.keySet()) {
            terms.add(key + " = ?");
            args.add(values.getAsString(key));
        }
        long id = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MIN(id), 0) FROM " + table + " WHERE "
                + TextUtils.join(" AND ", terms), args.toArray(new String[0]));
        if (id > 0) {
            return id;
        }
        if (extra != null) {
            values.putAll(extra);
        }
        return db.insertOrThrow(table, null, values);
    }
}
