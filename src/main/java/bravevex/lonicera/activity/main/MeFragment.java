/*
 * Builds the "me" tab: a header with the user's login state and usage totals, a VIP card, a
 * four-column icon grid and two text menu lists whose rows can show red dots. The code needs
 * initView to build the MenuItem lists before initData, which binds the views, wraps those lists
 * in adapters and subscribes to VIP update events. onRefresh relies on the views and adapters from
 * initData. It recomputes every dot, the header and the VIP card, may fetch the cloud profile, and
 * starts a background count of due reminders. Adapters copy the lists but share the MenuItem
 * objects, so a dot changes by setting showDot on a kept item and notifying its adapter.
 */
package bravevex.lonicera.activity.main;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.android.sdk.event.Event;
import bravevex.android.sdk.event.EventBus;
import bravevex.android.sdk.event.EventListener;
import bravevex.android.sdk.task.TaskExecutor;
import bravevex.lonicera.Navigator;
import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.activity.BaseFragment;
import bravevex.lonicera.activity.export.ExportHelper;
import bravevex.lonicera.analytics.Analytics;
import bravevex.lonicera.data.dao.AccountDao;
import bravevex.lonicera.db.dao.ReminderDao;
import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.db.message.MessageDao;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.MemberInfo;
import bravevex.lonicera.model.UserProfile;
import bravevex.lonicera.network.user.UserProfileRequest;
import bravevex.lonicera.util.ColorUtils;
import bravevex.lonicera.util.DateFormatUtils;
import bravevex.lonicera.util.DateUtils;
import bravevex.lonicera.util.DensityUtils;
import bravevex.lonicera.util.IntentUtils;
import bravevex.lonicera.util.StorageUtils;
import bravevex.lonicera.util.StringUtils;
import bravevex.lonicera.widget.BezierImageView;
import bravevex.lonicera.widget.CircleImageView;
import bravevex.lonicera.widget.ClickListener;
import bravevex.lonicera.widget.LinearView;
import bravevex.lonicera.widget.MonoLinearView;
import bravevex.lonicera.widget.RedDotImageView;
import bravevex.lonicera.widget.ThemeUtils;

/**
 * The fragment's fields hold the menu models, adapters and views assigned in initView and
 * initData; most of them are null before those run.
 */
public class MeFragment extends BaseFragment {

    /**
     * One menu entry, shared by reference between the lists built in initView and the adapters
     * that copy those lists in initData.
     */
    private static final class MenuItem {
        public int iconRes;
        public int title;
        /**
         * Read only by TextItemAdapter, which passes it to the row icon's red dot; IconGridAdapter
         * never reads it.
         */
        public boolean showDot;
        /**
         * The same listener instance is attached to the entry's row view each time the adapter
         * draws that row.
         */
        public View.OnClickListener onClick;

        public MenuItem(int iconRes, int title, View.OnClickListener onClick) {
            this.iconRes = iconRes;
            this.title = title;
            this.onClick = onClick;
        }
    }

    private List<MenuItem> gridItems;
    private List<MenuItem> secondItems;
    private List<MenuItem> otherItems;
    /**
     * The list adapters are kept so onRefresh and StatsLoadTask can call notifyDataSetChanged
     * after changing a kept item's showDot.
     */
    private TextItemAdapter secondAdapter;
    private TextItemAdapter otherAdapter;
    /**
     * The reminder and best-practice entries are kept outside their lists because their dots are
     * updated after the lists are built.
     */
    private MenuItem reminderItem;
    private MenuItem bestPracticeItem;
    /**
     * Created in initView, then used by the export grid entry and by both result callbacks below,
     * so it must exist before any of them runs.
     */
    private ExportHelper resultHandler;

    private LinearLayout headerLayout;
    private CircleImageView avatarView;
    private TextView nameText;
    private TextView descText;
    private TextView dayText;
    private TextView countText;
    private TextView assetsText;

    private RedDotImageView settingIcon;
    private RedDotImageView messageIcon;
    private TextView openVipText;
    private TextView expiredText;
    private ImageView signIcon;

    /**
     * 是否正在加载云端信息
     */
    boolean profileLoading = false;

    /**
     * Non-null exactly while subscribed; registerObserver and unregisterObserver use it as the
     * subscription flag.
     */
    private EventListener updateListener;

    /**
     * Returns early if already subscribed, so calling it again never adds a second listener to the
     * bus.
     */
    private void registerObserver() {
        if (updateListener != null) {
            return;
        }
        updateListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                // An event can arrive after the activity finishes or the fragment is detached,
                // when the views and getString calls in refreshVipState are no longer usable.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }

                refreshVipState();
            }
        };
        // Paired with unregisterObserver in onDestroyView, which removes the same listener
        // instance under the same event name.
        EventBus.getInstance().register("event.very.update", updateListener);
    }

    private void unregisterObserver() {
        if (updateListener != null) {
            EventBus.getInstance().unregister("event.very.update", updateListener);
            updateListener = null;
        }
    }

    /**
     * Shows the "renew" text, the expiry date and the sign icon only when all three checks pass;
     * any other case falls back to the "open VIP" text and hides the icon.
     */
    private void refreshVipState() {
        // This variable holds the login state, not the membership state; membership is read from
        // memberInfo.vip below.
        boolean isVip = getRepository().isLoggedIn();
        MemberInfo memberInfo = getSettingsStore().getMemberInfo();
        // Being logged out overrides stored member info, so stale VIP data is not shown after
        // logout.
        if (!isVip || memberInfo == null || !memberInfo.vip) {
            openVipText.setText(R.string.vip_open_vip);
            expiredText.setText(R.string.vip_member_desc);
            signIcon.setVisibility(View.GONE);
        } else {
            openVipText.setText(R.string.vip_renew_vip);
            // The expiry time is formatted with the current context and inserted into the
            // vip_expired string.
            expiredText.setText(getString(R.string.vip_expired, DateFormatUtils.formatDate(getContext(), memberInfo.expireTime)));
            signIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts days from the first transaction's time, or from the install time when no transaction
     * exists, up to the current moment.
     */
    private int computeDays() {
        long start = TransactionDao.getFirstTime(getWritableDatabase());
        if (start <= 0) {
            //没有任何账单，使用app安装时间来计算天数
            start = StorageUtils.getInstallTime(getActivity());
        }
        return DateUtils.daysBetween(start, System.currentTimeMillis());
    }

    /**
     * Reads everything on the calling thread, including three database queries for the day,
     * transaction and asset totals.
     */
    final void refreshHeader() {
        boolean logged = getRepository().isLoggedIn();
        if (logged) {
            // The user id is turned into text and passed to StringUtils.fixLength with a length of
            // 10 before the "ID:" prefix is added.
            descText.setText("ID:" + StringUtils.fixLength(String.valueOf(getRepository().getUserId()), 10));

            UserProfile profile = getPreferences().getUserProfile();
            if (profile != null && !TextUtils.isEmpty(profile.photo)) {
                avatarView.setImageURI(Uri.parse(profile.photo));
            } else {
                avatarView.setImageResource(R.drawable.header_default);
            }

            if (profile != null && !TextUtils.isEmpty(profile.nickname)) {
                nameText.setText(profile.nickname);
            } else {
                nameText.setText(getString(R.string.user_profile_nickname_default));
            }

            // The header's click listener is replaced on every call, so a click follows the login
            // state from the latest refresh, not the first one.
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openUserProfile(getActivity());
                }
            });
        } else {
            descText.setText(R.string.main_me_click_login_hint);
            avatarView.setImageResource(R.drawable.header_default);
            nameText.setText(R.string.main_me_login_hint);

            headerLayout.setOnClickListener(new ClickListener(){
                @Override
                public void onViewClick(View v) {
                    Navigator.openLogin(getActivity(), getRepository().getLoginAccount());
                }
            });
        }

        // These totals are filled in for both logged-in and logged-out users.
        dayText.setText(String.valueOf(computeDays()));
        countText.setText(String.valueOf(TransactionDao.getCount(getWritableDatabase())));
        assetsText.setText(DateFormatUtils.formatNumber(AccountDao.getTotalAssets(getWritableDatabase()), 0));
    }

    /**
     * Fetches the profile only when none is stored, the network is up, the user is logged in and
     * no request is pending; any failed check returns silently.
     */
    private void loadProfileIfNeeded() {
        if (getPreferences().getUserProfile() != null) {
            return;
        }
        if (StorageUtils.isNetworkAvailable(getContext()) == false) {
            return;
        }
        if (!getRepository().isLoggedIn()) {
            return;
        }
        if (profileLoading) {
            return;
        }
        // Set before the request starts so a second refresh while it is in flight hits the guard
        // above instead of sending a duplicate request.
        profileLoading = true;

        UserProfileRequest request = new UserProfileRequest(getActivity());
        request.setUserId(getRepository().getUserId());
        request.setToken(getRepository().getToken());
        // The callback is an inner class of the request and takes the host activity cast to
        // BaseActivity, so the hosting activity must be a BaseActivity.
        request.setCallback(request.new Callback((BaseActivity) getActivity()) {
            @Override
            protected void onFailure() {
                // The flag is cleared on both failure and response, so a later onRefresh can retry
                // when no profile has been stored.
                profileLoading = false;
            }

            @Override
            protected void onResponse(int resultCode, UserProfile profile) {
                profileLoading = false;
                // A non-200 code or a null profile leaves preferences unchanged, so the next
                // refresh will try again.
                if (resultCode != 200) {
                    return;
                }
                if (profile == null) {
                    return;
                }

                // Stored before refreshHeader, because refreshHeader reads the profile back from
                // preferences, not from this argument.
                getPreferences().setUserProfile(profile);
                refreshHeader();
            }
        });
        TaskExecutor.execute(request);
    }

    /**
     * Falls back in two steps: the profile nickname, then the masked account name, then an empty
     * string, so the feedback email never gets null.
     */
    private String getDisplayName() {
        UserProfile profile = getPreferences().getUserProfile();
        String username = profile != null ? profile.nickname : "";
        if (TextUtils.isEmpty(username)) {
            username = StringUtils.mask(getRepository().getAccountName());
        }
        if (username == null) {
            username = "";
        }
        return username;
    }

    /**
     * Results are forwarded to the ExportHelper created in initView, so the export started from
     * the grid can receive the results it asked for.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultHandler.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        resultHandler.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.main_me_fragment2;
    }

    /**
     * Builds three menu groups; the order of the add calls is the display order of each grid and
     * list.
     */
    @Override
    public void initView() {
        resultHandler = new ExportHelper((BaseActivity) getActivity(), this);

        // Eight entries in a four-column grid give two rows of four.
        gridItems = new ArrayList<>();
        gridItems.add(new MenuItem(R.drawable.me_category, R.string.app_category, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openCategoryList(getActivity());
            }
        }));
        gridItems.add(new MenuItem(R.drawable.me_project, R.string.app_project, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openProjectList(getActivity());
            }
        }));
        gridItems.add(new MenuItem(R.drawable.me_merchant, R.string.app_merchant, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openMerchantList(getActivity());
            }
        }));
        gridItems.add(new MenuItem(R.drawable.me_tag, R.string.app_label, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openLabelList(getActivity());
            }
        }));
        gridItems.add(new MenuItem(R.drawable.me_import, R.string.app_import, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openImport(getActivity());
            }
        }));
        gridItems.add(new MenuItem(R.drawable.me_export, R.string.app_export, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                resultHandler.startExport();
            }
        }));
        gridItems.add(new MenuItem(R.drawable.me_invite, R.string.accountbook_invite, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openInvite(getActivity(), getBook());
            }
        }));
        gridItems.add(new MenuItem(R.drawable.me_book, R.string.accountbook, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openAccountBooks(getActivity());
            }
        }));

        //第二部分
        secondItems = new ArrayList<>();
        secondItems.add(new MenuItem(R.drawable.me_backup, R.string.backup, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openBackup(getActivity());
            }
        }));
        secondItems.add(new MenuItem(R.drawable.me_secure, R.string.setting_security, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openSecurity(getActivity());
            }
        }));
        // Created outside the list and kept in a field, so StatsLoadTask can turn its dot on or
        // off later.
        reminderItem = new MenuItem(R.drawable.me_alert, R.string.app_reminder, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openReminders(getActivity());
            }
        });
        secondItems.add(reminderItem);
        secondItems.add(new MenuItem(R.drawable.me_exchange, R.string.currency_exchange_rate, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openExchangeRates(getActivity());
            }
        }));

        //第三部分
        otherItems = new ArrayList<>();

        // Its dot is shown in onRefresh while the best-practices page has not been marked as
        // viewed.
        bestPracticeItem = new MenuItem(R.drawable.me_manual, R.string.setting_best_practices, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The flag is set before navigating, so the next onRefresh clears this entry's
                // dot.
                getRepository().setBestPracticesViewed(true);
                Navigator.openBestPractices(getActivity());
            }
        });
        otherItems.add(bestPracticeItem);

        otherItems.add(new MenuItem(R.drawable.me_rate, R.string.setting_rate, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Analytics.logEvent(getContext(), "event_eval");
                IntentUtils.rateApp(getActivity());
            }
        }));

        otherItems.add(new MenuItem(R.drawable.me_share, R.string.setting_share, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Analytics.logEvent(getContext(), "event_share");
                IntentUtils.shareApp(getActivity());
            }
        }));

        otherItems.add(new MenuItem(R.drawable.me_advise, R.string.setting_about_feedback, new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The email body is filled from a format string with the display name, device
                // brand, model, system version, app version name and channel, in that order.
                IntentUtils.sendEmail(getActivity(),
                        MeFragment.this.getString(R.string.setting_about_contact_email), MeFragment.this.getString(R.string.setting_about_contact_subject),
                        MeFragment.this.getString(R.string.setting_about_contact_body_hint, getDisplayName(), StorageUtils.getDeviceBrand(), StorageUtils.getDeviceModel(), StorageUtils.getSystemVersion(),
                                StorageUtils.getVersionName(getContext()), StorageUtils.getChannel(getContext())));
            }
        }));
    }

    /**
     * Depends on initView having filled the item lists, because each adapter copies its list when
     * constructed.
     */
    @Override
    public void initData() {
        MonoLinearView mainView = (MonoLinearView) findView(R.id.main_ll);
        LinearView secondView = (LinearView) findView(R.id.second_ll);
        LinearView otherView = (LinearView) findView(R.id.other_ll);

        // Four columns, and the grid's vertical divider is 24 dp converted to pixels.
        int columns = 4;
        mainView.setColumnCount(columns);
        mainView.setAdapter(new IconGridAdapter(gridItems)
                .setTextColor(getResources().getColor(R.color.skin_content_foreground))
        );
        mainView.setDividerVertical(DensityUtils.dpToPx(getContext(), 24f));

        // The assignments inside the calls keep the adapters for the dot updates in onRefresh and
        // StatsLoadTask.
        secondView.setAdapter(secondAdapter = new TextItemAdapter(secondItems));
        otherView.setAdapter(otherAdapter = new TextItemAdapter(otherItems));

        BezierImageView imageView = (BezierImageView) findView(R.id.image_iv);
        imageView.setFitImageSize(false);

        messageIcon = (RedDotImageView) findView(R.id.message_iv);
        messageIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openMessages(getActivity());
            }
        });

        settingIcon = (RedDotImageView) findView(R.id.setting_iv);
        settingIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openSettings(getActivity());
            }
        });

        headerLayout = (LinearLayout) findView(R.id.header_ll);

        LinearLayout topLayout = (LinearLayout) findView(R.id.top_ll);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
        // Pushes the top bar below the status bar; with a 48 px status bar and 8 dp converting to
        // 16 px, the margin is 64 px.
        lp.topMargin = StorageUtils.getStatusBarHeight(getContext()) + DensityUtils.dpToPx(getContext(), 8f);
        topLayout.setLayoutParams(lp);

        avatarView = (CircleImageView) findView(R.id.photo_iv);
        nameText = (TextView) findView(R.id.name_tv);
        descText = (TextView) findView(R.id.desc_tv);
        dayText = (TextView) findView(R.id.day_tv);
        countText = (TextView) findView(R.id.count_tv);
        assetsText = (TextView) findView(R.id.assets_tv);

        View vipLayout = findView(R.id.vip_ll);
        openVipText = (TextView) findView(R.id.open_vip_tv);
        expiredText = (TextView) findView(R.id.expired_tv);
        signIcon = (ImageView) findView(R.id.sign_iv);

        int color = getResources().getColor(R.color.green);
        // Passes 20 to ColorUtils.withAlpha to get a translucent green, used as the fill of a
        // rounded background with radius 16.
        color = ColorUtils.withAlpha(color, 20);
        openVipText.setBackground(ThemeUtils.createRoundBackground(getContext(), color, 16));

        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openVip(getActivity());
            }
        });

        // Subscribed at the end, after refreshVipState's text and icon views are assigned, so an
        // event never finds them null.
        registerObserver();
    }

    /**
     * Each call redraws the dots, header and VIP card from current storage and starts a new
     * StatsLoadTask.
     */
    @Override
    protected void onRefresh() {
        long installedVersionCode = StorageUtils.getVersionCode(getContext());
        long latestVersionCode = getRepository().getLatestVersionCode();
        // The dot shows only when the stored latest version is newer than the installed one, e.g.
        // 120 > 118.
        settingIcon.setShowDot(latestVersionCode > installedVersionCode);
        // Unread messages come from the temporary database; any count above zero shows the message
        // dot.
        int unreadCount = MessageDao.getUnreadCount(getTempDatabase());
        messageIcon.setShowDot(unreadCount > 0);

        // The item is changed in place, and notifying otherAdapter makes it redraw the row with
        // the new dot.
        bestPracticeItem.showDot = !getRepository().isBestPracticesViewed();
        otherAdapter.notifyDataSetChanged();

        // refreshHeader runs before loadProfileIfNeeded, so cached or default header data appears
        // at once and the fetched profile replaces it when the response arrives.
        refreshHeader();
        refreshVipState();
        loadProfileIfNeeded();

        // A new task is created on each refresh, because an AsyncTask instance can be executed
        // only once.
        new StatsLoadTask().execute();
    }

    /**
     * Unsubscribes when the view goes away, so events are not delivered to a fragment whose views
     * are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterObserver();
    }

    /**
     * Draws the grid cells from its own copy of the list; a null or empty list gives an empty
     * grid.
     */
    private class IconGridAdapter extends BaseAdapter {
        private final List<MenuItem> items = new ArrayList<>();
        /**
         * The value -1 means "not set": getView applies a color only when it differs from -1.
         */
        private int iconColor = -1;
        private int textColor = -1;

        /**
         * Copying means entries added to the source list later are not shown by this adapter.
         */
        public IconGridAdapter(List<MenuItem> items) {
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);
            }
        }

        public IconGridAdapter setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new cell is inflated on every call, and convertView is not reused; with a null
            // parent the root layout params from the XML are not applied.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_me_fragment_icon_item, null);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon_iv);
            TextView nameView = (TextView) view.findViewById(R.id.name_tv);
            MenuItem item = items.get(position);
            iconView.setImageResource(item.iconRes);
            nameView.setText(item.title);
            view.setOnClickListener(item.onClick);
            if (iconColor != -1) {
                iconView.setColorFilter(iconColor);
            }
            if (textColor != -1) {
                nameView.setTextColor(textColor);
            }
            return view;
        }
    }

    /**
     * Draws the text rows of the second and third groups, with a tinted icon and an optional red
     * dot from MenuItem.showDot.
     */
    private class TextItemAdapter extends BaseAdapter {
        private final List<MenuItem> items = new ArrayList<>();

        public TextItemAdapter(List<MenuItem> items) {
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // As in IconGridAdapter, a fresh row is inflated for every position, and convertView
            // is not used.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_me_fragment_list_item, null);
            RedDotImageView iconView = (RedDotImageView) view.findViewById(R.id.icon_iv);
            TextView nameView = (TextView) view.findViewById(R.id.name_tv);
            MenuItem item = items.get(position);
            iconView.setImageResource(item.iconRes);
            iconView.setColorFilter(getResources().getColor(R.color.skin_content_foreground));
            // This is the only place showDot is read, so a change to it shows only after
            // notifyDataSetChanged redraws the row.
            iconView.setShowDot(item.showDot);
            nameView.setText(item.title);
            view.setOnClickListener(item.onClick);
            return view;
        }
    }

    /**
     * 加载提醒项红点所需的数量
     */
    private class StatsLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the main thread.
         */
        private int count = 0;

        protected Void doInBackground(Void... params) {
            SQLiteDatabase local = getWritableDatabase();
            // The due-reminder query gets both the writable and the readable database, along with
            // the current book's id.
            SQLiteDatabase temp = getReadableDatabase();
            // If either database is missing, count stays 0 and the reminder dot ends up hidden.
            if (local == null || temp == null) {
                return null;
            }
            // getBook().id names the current account book, so only its due reminders are counted.
            count = ReminderDao.getDueCount(local, temp, getBook().id);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The task can finish after the fragment is detached or the activity is finishing, so
            // the dot update is skipped then.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (!isAdded()) {
                return;
            }

            // Changes the shared item and redraws the second list, where the reminder entry is the
            // third row.
            reminderItem.showDot = count > 0;
            secondAdapter.notifyDataSetChanged();
        }
    }
}
