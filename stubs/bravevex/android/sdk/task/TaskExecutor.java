package bravevex.android.sdk.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's SDK task runner (not served): runs a BackgroundTask's pre and post
 * steps on the main thread and its work on a background thread.
 */
public class TaskExecutor {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    public static void execute(BackgroundTask task) {
        execute(task, 0L);
    }

    /**
     * Starts the task after the delay in milliseconds.
     */
    public static void execute(final BackgroundTask task, long delayMillis) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.onPreExecute();
                WORKERS.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Object result = task.doInBackground();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                task.onPostExecute(result);
                            }
                        });
                    }
                });
            }
        }, delayMillis);
    }
}
