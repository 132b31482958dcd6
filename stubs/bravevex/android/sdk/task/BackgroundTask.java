package bravevex.android.sdk.task;

/**
 * Stand-in for the maker's SDK task type (not served): doInBackground runs on a worker thread,
 * onPreExecute and onPostExecute on the main thread.
 */
public abstract class BackgroundTask {

    public void onPreExecute() {
    }

    public abstract Object doInBackground();

    /**
     * @param result what doInBackground returned
     */
    public void onPostExecute(Object result) {
    }
}
