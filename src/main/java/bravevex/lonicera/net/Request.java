package bravevex.lonicera.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import bravevex.android.sdk.task.BackgroundTask;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.util.TextFiles;

/**
 * 云端接口请求：以 JSON 通过 HTTP POST 发到设置中的服务器地址，回复为 {"code": ..., "data": ...}。
 * 交给 TaskExecutor 执行，结果在主线程交给 Callback。
 */
public abstract class Request<T> extends BackgroundTask {
    private final String path;
    private final JSONObject params = new JSONObject();
    private Callback callback;
    private int code;
    private T data;
    /**
     * A string resource telling why no reply came, 0 when one came.
     */
    private int errorCode;

    /**
     * @param path relative to the server URL, e.g. "account/delete"
     */
    protected Request(String path) {
        this.path = path;
    }

    /**
     * Reads the reply's data object; null for requests that expect none.
     */
    protected T parse(JSONObject data) throws JSONException {
        return null;
    }

    protected void put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public void setToken(String token) {
        put("token", token);
    }

    public void setBookId(String bookId) {
        put("bookId", bookId);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Object doInBackground() {
        try {
            URL url = new URL(LoniceraApplication.getInstance().getDataRepository().getServerUrl() + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(params.toString().getBytes("utf-8"));
            } finally {
                out.close();
            }
            JSONObject reply = new JSONObject(TextFiles.readStream(connection.getInputStream(), "utf-8"));
            code = reply.getInt("code");
            data = reply.isNull("data") ? null : parse(reply.getJSONObject("data"));
        } catch (IOException e) {
            errorCode = R.string.app_no_network;
        } catch (JSONException e) {
            errorCode = R.string.com_unknown_error;
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        if (callback != null) {
            callback.deliver();
        }
    }

    /**
     * Gets onFinish, then onResult with the reply's code and data, or onFailure when no reply
     * came.
     */
    public class Callback {
        private final BaseActivity activity;
        private boolean cancelable;

        public Callback(BaseActivity activity) {
            this.activity = activity;
        }

        /**
         * A cancelable callback is dropped when its page has closed before the reply.
         */
        public Callback setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        protected void onFinish() {
        }

        protected void onResult(int code, T data) {
        }

        /**
         * @param errorCode a string resource, R.string.app_no_network without a connection
         */
        protected void onFailure(int errorCode) {
            activity.showToast(errorCode);
        }

        private void deliver() {
            if (cancelable && (activity.isFinishing() || activity.isDestroyed())) {
                return;
            }
            onFinish();
            if (errorCode != 0) {
                onFailure(errorCode);
            } else {
                onResult(code, data);
            }
        }
    }
}
