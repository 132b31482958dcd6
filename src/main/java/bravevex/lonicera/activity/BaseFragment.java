/*
 * Gives the app's fragments a shared lifecycle. onCreateView inflates the subclass layout, runs
 * initView and then initData, subscribes to the application's event bus and does a first refresh;
 * onDestroyView drops the subscription. Data-change events from the bus go through
 * refreshIfVisible, which calls the subclass onRefresh only when the bus is not locked and the
 * fragment is still attached to a live activity. The other methods forward to the application
 * singleton for databases, stores and the current book, or to the host BaseActivity for loading,
 * progress and toast UI, so the host is expected to be a BaseActivity.
 */
package bravevex.lonicera.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.data.book.Book;
import bravevex.lonicera.event.EventBus;
import bravevex.lonicera.event.LifecycleListener;
import bravevex.lonicera.model.CurrencyUtils;
import bravevex.lonicera.preference.PreferenceStore;
import bravevex.lonicera.store.DataRepository;
import bravevex.lonicera.store.SettingsStore;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set while the view exists and null before onCreateView and after onDestroyView, so
     * registerObserver and unregisterObserver each act at most once per view.
     */
    private LifecycleListener observer;
    /**
     * Root of the inflated layout; findView searches only here.
     */
    private View rootView;

    private void registerObserver() {
        // A second call while registered would add a duplicate listener and cause double
        // refreshes, so it returns early.
        if (observer != null) {
            return;
        }

        observer = new LifecycleListener() {

            @Override
            public void onChangeStarted() {

            }

            @Override
            public void onDataChanged() {
                // Only data changes cause a refresh; the start and finish callbacks do nothing.
                refreshIfVisible();
            }

            @Override
            public void onChangeFinished() {

            }
        };
        getNotifier().register(observer);
    }

    private void unregisterObserver() {
        if (observer != null) {
            getNotifier().unregister(observer);
            observer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        rootView = LayoutInflater.from(getActivity()).inflate(getLayoutResId(), container, false);

        // initView runs before initData so that subclasses can fill views they have already looked
        // up with findView.
        initView();

        initData();

        // Registering only after initialization means no event can reach onRefresh before the
        // views and data exist.
        registerObserver();

        // The first refresh goes through the same checks as the event-driven ones.
        refreshIfVisible();

        return rootView;
    }

    public abstract int getLayoutResId();

    /**
     * 初始化View
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * Reloads the page's content; refreshIfVisible calls it once on creation and again on each
     * data-changed event.
     */
    protected abstract void onRefresh();

    /**
     * 空实现，子类可覆盖
     */
    protected void onSelected() {
    }

    /**
     * Called when the page shows its current state again; empty here, subclasses override.
     */
    protected void onShown() {
    }

    /**
     * Refreshes when the bus is unlocked, the activity exists and is not finishing, and the
     * fragment is added; whether the fragment is on screen is not checked.
     */
    public void refreshIfVisible() {
        if (getNotifier().isLocked()) {
            return;//锁定时不刷新
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering here, to match the registration in onCreateView, means a fragment whose
        // view is recreated holds one listener at a time.
        unregisterObserver();
    }

    public String getCurrencyName() {
        LoniceraApplication application = LoniceraApplication.getInstance();
        // The currency name of the current book's currency code.
        String currencyCode = application.getBook().currencyCode;

        // Looks up the current book's currency code and returns that currency's display name.
        return CurrencyUtils.getCurrency(application, currencyCode).name;
    }

    protected SQLiteDatabase getCacheDatabase() {
        return LoniceraApplication.getInstance().getCacheDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return LoniceraApplication.getInstance().getDatabase();
    }

    public DataRepository getRepository() {
        return LoniceraApplication.getInstance().getDataRepository();
    }

    public DataRepository getSettings() {
        // Returns the same DataRepository as getRepository.
        return getRepository();
    }

    public PreferenceStore getPreferences() {
        return LoniceraApplication.getInstance().getPreferenceStore();
    }

    public EventBus getNotifier() {
        return LoniceraApplication.getInstance().getEventBus();
    }

    public SettingsStore getSettingsStore() {
        return LoniceraApplication.getInstance().getSettingsStore();
    }

    public Book getBook() {
        return LoniceraApplication.getInstance().getBook();
    }

    public void finishLoading() {
        // The cast requires the host to be a BaseActivity. A missing or finishing activity is
        // skipped so that no UI is shown on a closing window.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null && !baseActivity.isFinishing()) {
            baseActivity.hideLoading();
        }
    }

    public void startLoading() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null && !baseActivity.isFinishing()) {
            baseActivity.showLoading();
        }
    }

    public void showBusyDialog() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Shows the same loading indicator as startLoading.
            activity.showLoading();
        }
    }

    public void setBackEnabled() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.setBackEnabled(true);
        }
    }

    protected String getActivityTitle() {
        BaseActivity activity = (BaseActivity) getActivity();
        return activity.getActivityTitle();
    }

    protected SQLiteDatabase getWritableDatabase() {
        // Returns the same database as getDatabase.
        return LoniceraApplication.getInstance().getDatabase();
    }

    protected SQLiteDatabase getReadableDatabase() {
        return LoniceraApplication.getInstance().getReadableDatabase();
    }

    protected SQLiteDatabase getTempDatabase() {
        return LoniceraApplication.getInstance().getTempDatabase();
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int id) {
        Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int msgId) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.showToast(msgId);
        }
    }

    public void showMessage(String msg) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.showToast(msg);
        }
    }

    public void showProgress(int msgId) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.showProgress(msgId);
        }
    }

    /**
     * Changes the message of the progress dialog that shows.
     */
    public void updateProgress(String msg) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Passes the new text to showProgress, which replaces the message of the progress
            // dialog.
            activity.showProgress(msg);
        }
    }

    public void hideProgress() {
        BaseActivity activity = (BaseActivity) getActivity();
        // Checks only for a missing activity, so it also runs while the activity is finishing.
        if (activity != null) {
            activity.hideProgress();
        }
    }

    /**
     * Tells every page that data changed.
     */
    public void notifyDataChanged() {
        // Goes through the application's event bus, whose registered BaseFragment observers react
        // by calling refreshIfVisible.
        getNotifier().notifyDataChanged();
    }

    protected View findView(int id) {
        // rootView is set in onCreateView, so calling this earlier throws NullPointerException.
        return rootView.findViewById(id);
    }
}
