/*
 * Seeds a newly created book's database with a cash account, a debit card account and the
 * localized default expense and income categories. Every insert runs inside one database
 * transaction, so a failure leaves none of these rows behind.
 */
package bravevex.lonicera.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import bravevex.lonicera.data.book.Book;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.AccountType;
import bravevex.lonicera.model.TransactionType;

/**
 * 新账本的初始数据：默认账户与分类
 */
public class BookInitializer {

    public static void initialize(Context context, Book book, SQLiteDatabase db) {
        // Any insertOrThrow failure skips setTransactionSuccessful, so endTransaction rolls back
        // every row added up to that point.
        db.beginTransaction();
        try {
            addAccount(db, context.getString(R.string.account_type_cash), AccountType.CASH);
            addAccount(db, context.getString(R.string.app_debit_card), AccountType.DEBIT_CARD);
            addCategories(db, context.getResources().getStringArray(R.array.default_expense_categories), TransactionType.EXPENSE);
            addCategories(db, context.getResources().getStringArray(R.array.default_income_categories), TransactionType.INCOME);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only name and type are set; every other column takes whatever default the table defines.
     */
    private static void addAccount(SQLiteDatabase db, String name, AccountType type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", type.code);
        db.insertOrThrow("accounts", null, values);
    }

    /**
     * Inserts one row per array entry, in array order; an empty array adds nothing.
     */
    private static void addCategories(SQLiteDatabase db, String[] names, TransactionType type) {
        for (String name : names) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("type", type.code);
            db.insertOrThrow("categories", null, values);
        }
    }
}
