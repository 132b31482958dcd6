package bravevex.lonicera.data.dao;

import bravevex.android.sdk.event.Event;
import bravevex.android.sdk.event.EventBus;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.data.sync.SyncAction;

/**
 * 数据进度的通知：告诉同步一方账本所处的阶段，并告诉各页面数据已变化
 */
public class ProgressNotifier {
    /**
     * Posted on the SDK event bus with "userId", "bookId" and "stage".
     */
    public static final String EVENT_SYNC_STAGE = "event_sync_stage";

    public static void notifyStage(LoniceraApplication app, String userId, String bookId, SyncAction.Stage stage) {
        EventBus.getInstance().post(new Event(EVENT_SYNC_STAGE).put("userId", userId).put("bookId", bookId).put("stage", stage));
        app.getEventBus().notifyDataChanged();
    }
}
