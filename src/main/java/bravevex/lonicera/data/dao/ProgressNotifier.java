package bravevex.lonicera.data.dao;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import bravevex.android.sdk.event.Event;
import bravevex.android.sdk.event.EventBus;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.data.sync.SyncAction;
import bravevex.lonicera.db.model.Operation;

/**
 * 后台写入数据时通知各页面；账本的同步阶段也由此告知同步一方
 */
public class ProgressNotifier {
    /**
     * Posted on the SDK event bus with "userId", "bookId" and "stage".
     */
    public static final String EVENT_SYNC_STAGE = "event_sync_stage";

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

    /**
     * Tells the sync side that the user's book reached the stage, and the pages that its data
     * changed.
     */
    public static void notifyStage(LoniceraApplication app, String userId, String bookId, SyncAction.Stage stage) {
        EventBus.getInstance().post(new Event(EVENT_SYNC_STAGE).put("userId", userId).put("bookId", bookId).put("stage", stage));
        app.getEventBus().notifyDataChanged();
    }
}
