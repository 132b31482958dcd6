/*
 * Base for a vertical LinearLayout panel hosted by a BaseActivity. Construction inflates the
 * subclass layout and binds its views, and each refresh runs loadData then showData, either inline
 * or with loadData in a background task and showData in that task's post-execute callback. The
 * volatile released flag lets release stop a pending background load from showing its data.
 * Subclasses reach the activity's database and the application's preference store through the
 * getters here.
 */
package bravevex.lonicera.widget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import bravevex.android.sdk.task.BackgroundTask;
import bravevex.android.sdk.task.TaskExecutor;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.preference.PreferenceStore;

/**
 * 面板基类：为 BaseActivity 构建的卡片，加载数据（可在后台）后在主线程显示
 */
public abstract class AbstractPanelView extends LinearLayout {
    protected BaseActivity activity;
    /**
     * Volatile so a write from release is seen by the task callback, whichever thread runs it.
     */
    private volatile boolean released;

    public AbstractPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // On the layout-inflation path the context must be a BaseActivity; any other context fails
        // this cast.
        setUp((BaseActivity) context);
    }

    public AbstractPanelView(BaseActivity activity) {
        super(activity);
        setUp(activity);
    }

    /**
     * The data loads on refresh.
     */
    private void setUp(BaseActivity activity) {
        this.activity = activity;
        setOrientation(VERTICAL);
        // init runs before inflation, so fields it sets are ready when initView binds views;
        // fields a subclass constructor assigns are not yet set at this point.
        init();
        LayoutInflater.from(activity).inflate(getLayoutId(), this);
        initView();
    }

    protected void init() {
    }

    protected abstract void initView();

    protected abstract int getLayoutId();

    /**
     * Whether loadData runs off the main thread.
     */
    protected boolean isAsyncLoad() {
        return false;
    }

    protected abstract void loadData();

    /**
     * Runs on the main thread.
     */
    protected abstract void showData();

    public void refresh() {
        // Synchronous mode loads and shows on the caller's thread before refresh returns.
        if (!isAsyncLoad()) {
            loadData();
            showData();
            return;
        }
        TaskExecutor.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() {
                loadData();
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                // A panel released while its data was loading skips showData, although loadData
                // has already run.
                if (!released) {
                    showData();
                }
            }
        });
    }

    /**
     * Data that loads after this is not shown.
     */
    public void release() {
        released = true;
    }

    /**
     * Looked up from the application on each call rather than held by the panel.
     */
    public PreferenceStore getUserPrefsManager() {
        return LoniceraApplication.from(getContext()).getPreferenceStore();
    }

    public SQLiteDatabase getWorkDatabase() {
        return activity.getDatabase();
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }
}
