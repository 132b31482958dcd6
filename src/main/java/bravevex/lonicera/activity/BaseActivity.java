package bravevex.lonicera.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import bravevex.android.sdk.image.ImageLoader;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.data.book.Book;
import bravevex.lonicera.data.member.Member;
import bravevex.lonicera.data.member.MemberDao;
import bravevex.lonicera.data.member.MemberRole;
import bravevex.lonicera.event.EventBus;
import bravevex.lonicera.event.LifecycleListener;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.CurrencyUtils;
import bravevex.lonicera.preference.PreferenceStore;
import bravevex.lonicera.store.DataRepository;
import bravevex.lonicera.store.SettingsStore;

/**
 * Activity基类：当前账本与数据库、进度框、提示与数据变化通知
 */
public class BaseActivity extends FragmentActivity {
    private ProgressDialog progressDialog;
    private boolean backEnabled = true;
    private boolean changed;
    private final LifecycleListener dataListener = new LifecycleListener() {
        @Override
        public void onChangeStarted() {
        }

        @Override
        public void onDataChanged() {
            BaseActivity.this.onDataChanged();
        }

        @Override
        public void onChangeFinished() {
        }
    };

    /**
     * Every page shows the chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LoniceraApplication.from(newBase).getDataRepository().getLanguage().apply(newBase));
    }

    /**
     * The dark theme while its mode is active, else the chosen skin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DataRepository settings = getAppSettings();
        if (settings.getDarkThemeMode().isActiveNow(getResources().getConfiguration())) {
            setTheme(R.style.AppTheme_Dark);
        } else {
            setTheme(settings.getSkinStyle().themeResId);
        }
        super.onCreate(savedInstanceState);
        getApp().getEventBus().register(dataListener);
    }

    /**
     * Loads the page once it is made, unless it is already closing.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!isFinishing()) {
            reload();
        }
    }

    @Override
    protected void onDestroy() {
        getApp().getEventBus().unregister(dataListener);
        hideProgress();
        super.onDestroy();
    }

    /**
     * Marks that this page changed data; the other pages hear of it when it closes.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void finish() {
        if (changed) {
            notifyDataChanged(false);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    /**
     * While false, the back key does not leave the page.
     */
    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    protected LoniceraApplication getApp() {
        return LoniceraApplication.from(this);
    }

    public DataRepository getAppSettings() {
        return getApp().getDataRepository();
    }

    /**
     * The signed-in account, kept with the app settings.
     */
    public DataRepository getAccount() {
        return getAppSettings();
    }

    /**
     * The user's preferences.
     */
    public PreferenceStore getUserData() {
        return getApp().getPreferenceStore();
    }

    /**
     * The current book's settings.
     */
    public SettingsStore getBookSettings() {
        return getApp().getSettingsStore();
    }

    public String getBaseCurrencyCode() {
        return getBook().currencyCode;
    }

    public Book getBook() {
        return getApp().getBook();
    }

    /**
     * The current book's database.
     */
    public SQLiteDatabase getDatabase() {
        return getApp().getDatabase();
    }

    public boolean checkRole(MemberRole role, boolean toast) {
        return checkBookRole(getBook(), role, toast);
    }

    /**
     * Whether the signed-in user holds the role, or a higher one, in the book; a local book is
     * the user's own.
     *
     * @param toast whether to tell the user when not
     */
    public boolean checkBookRole(Book book, MemberRole role, boolean toast) {
        boolean allowed = !book.online;
        for (Member member : MemberDao.getMembers(getApp().getTempDatabase(), book.id)) {
            allowed |= member.userId.equals(getAccount().getUserId()) && member.role.compareTo(role) <= 0;
        }
        if (!allowed && toast) {
            showToast(R.string.app_not_allowed);
        }
        return allowed;
    }

    /**
     * Avatars show the default one when theirs cannot be loaded.
     */
    public ImageLoader.Options getAvatarOptions() {
        ImageLoader.Options options = new ImageLoader.Options();
        options.errorResId = R.drawable.ic_avatar_default;
        return options;
    }

    /**
     * The symbol of the book's currency, e.g. "$".
     */
    public String getCurrencySymbol() {
        return CurrencyUtils.getCurrency(this, getBaseCurrencyCode()).symbol;
    }

    public String getBookName() {
        return getBook().name;
    }

    /**
     * Tells the pages that data changed.
     *
     * @param includeSelf whether this page's onDataChanged runs too
     */
    public void notifyDataChanged(boolean includeSelf) {
        EventBus bus = getApp().getEventBus();
        if (!includeSelf) {
            bus.unregister(dataListener);
        }
        bus.notifyDataChanged();
        if (!includeSelf) {
            bus.register(dataListener);
        }
    }

    /**
     * Called when any page reports changed data; pages that show data refresh here.
     */
    public void onDataChanged() {
        reload();
    }

    /**
     * Loads the page's data and shows it; runs once the page is made and whenever data changes.
     */
    public void reload() {
    }

    public String getActivityTitle() {
        return getTitle().toString();
    }

    public void showProgress(int msgId) {
        showProgress(getString(msgId));
    }

    /**
     * One progress dialog at a time; a second call only changes its message.
     */
    public void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showLoading() {
        showProgress(R.string.com_loading);
    }

    public void hideLoading() {
        hideProgress();
    }

    public void showToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells the user that the data could not be read.
     *
     * @param fromBackground true when called off the main thread
     */
    public void showDataError(boolean fromBackground) {
        if (!fromBackground) {
            showToast(R.string.com_data_error);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.com_data_error);
            }
        });
    }
}
