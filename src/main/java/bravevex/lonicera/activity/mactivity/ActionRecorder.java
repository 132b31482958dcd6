package bravevex.lonicera.activity.mactivity;

import android.content.Context;

import bravevex.lonicera.LoniceraApplication;

/**
 * 记录用户完成过的操作及最近一次的时间
 */
public class ActionRecorder {

    /**
     * Keeps the time (milliseconds) of the action's latest run.
     */
    public static void record(String action) {
        LoniceraApplication.getInstance().getSharedPreferences("actions", Context.MODE_PRIVATE).edit()
                .putLong(action, System.currentTimeMillis()).apply();
    }
}
