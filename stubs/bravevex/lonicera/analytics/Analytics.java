package bravevex.lonicera.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the analytics service (not rebuilt): an event is only written to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(Context context, String event) {
        Log.i(TAG, event);
    }
}
