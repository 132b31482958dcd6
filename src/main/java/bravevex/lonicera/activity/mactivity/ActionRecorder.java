package bravevex.lonicera.activity.mactivity;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.analytics.Analytics;

/**
 * 记录用户的操作
 */
public class ActionRecorder {

    /**
     * Hands the action's name to the analytics service.
     */
    public static void record(String action) {
        Analytics.logEvent(LoniceraApplication.getInstance(), action);
    }
}
