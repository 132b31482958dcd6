package bravevex.lonicera.data.dao;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.db.model.Operation;

/**
 * 后台写入数据时通知各页面
 */
public class ProgressNotifier {

    /**
     * Tells the pages on the main thread that the book's data changed, also while the writing
     * goes on.
     */
    public static void refresh(final LoniceraApplication app, SQLiteDatabase db, String userId, String bookId,
                               Operation.Mode mode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.getEventBus().notifyDataChanged();
            }
        });
    }
}
