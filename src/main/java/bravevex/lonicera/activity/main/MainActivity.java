/*
 * Hosts the four tabs of the main screen; each shows one page from PAGES while the others are
 * gone. The three fragment pages are added once. The home page is a scroll view that onCreate
 * fills with three panels; these refresh together whenever any page reports changed data and are
 * released in onDestroy. Home panels can ask, through the SDK event bus, for the home scroll view
 * to jump to a given offset.
 */
package bravevex.lonicera.activity.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.android.sdk.event.Event;
import bravevex.android.sdk.event.EventBus;
import bravevex.android.sdk.event.EventListener;
import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.activity.main.home.AccountPanelView;
import bravevex.lonicera.activity.main.home.CategoryCompareView;
import bravevex.lonicera.activity.main.home.HomeStatPanelView;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.widget.AbstractPanelView;

/**
 * 主页面：首页、统计（CustomStatFragment）、更多（AdvanceFragment）与我的（MeFragment）四个标签
 */
public class MainActivity extends BaseActivity {
    /**
     * Parallel to PAGES by index, so tab i shows page i; both arrays must keep the same length and
     * order.
     */
    private static final int[] TABS = {R.id.tab_home_tv, R.id.tab_stat_tv, R.id.tab_more_tv, R.id.tab_me_tv};
    /**
     * The page of each tab: home_sv holds the home panels in home_ll, stat_fl the statistics
     * fragment.
     */
    private static final int[] PAGES = {R.id.home_sv, R.id.stat_fl, R.id.more_fl, R.id.me_fl};
    private static final String EVENT_SCROLL = "event_scroll_to_child_top";
    private final List<AbstractPanelView> panels = new ArrayList<>();
    /**
     * A home panel asks to be scrolled to its top.
     */
    private final EventListener scrollListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The event must carry an Integer under "childTop"; the view scrolls vertically to
            // that y, with x kept at 0.
            findViewById(R.id.home_sv).scrollTo(0, (Integer) event.get("childTop"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // After recreation the fragment manager restores these fragments itself, so adding them
        // again would put duplicates in the containers.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.stat_fl, new CustomStatFragment())
                    .add(R.id.more_fl, new AdvanceFragment()).add(R.id.me_fl, new MeFragment()).commitNow();
        }
        for (int i = 0; i < TABS.length; i++) {
            // Copied into a final local so each listener selects its own tab rather than the
            // loop's last index.
            final int index = i;
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        // Opens on the home tab on every creation, including after a restore.
        selectTab(0);

        panels.add(new HomeStatPanelView(this));
        panels.add(new CategoryCompareView(this, getApp().getPreferenceStore().getHomeStatConfig()));
        panels.add(new AccountPanelView(this));
        ViewGroup home = (ViewGroup) findViewById(R.id.home_ll);
        for (AbstractPanelView panel : panels) {
            home.addView(panel);
        }
        EventBus.getInstance().register(EVENT_SCROLL, scrollListener);
        // Loads the panels now; BaseActivity's listener calls onDataChanged again on later
        // changes.
        onDataChanged();
    }

    /**
     * The home panels load their data again.
     */
    @Override
    public void onDataChanged() {
        for (AbstractPanelView panel : panels) {
            panel.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate on the same SDK bus.
        EventBus.getInstance().unregister(EVENT_SCROLL, scrollListener);
        for (AbstractPanelView panel : panels) {
            panel.release();
        }
        super.onDestroy();
    }

    /**
     * Shows the page of the tab at the index and marks its tab.
     */
    public void selectTab(int index) {
        for (int i = 0; i < TABS.length; i++) {
            // The selected tab's text is green and the others use the hint colour; an index
            // outside 0 to 3 hides every page.
            findViewById(PAGES[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
            ((TextView) findViewById(TABS[i])).setTextColor(getResources().getColor(
                    i == index ? R.color.green : R.color.skin_content_foreground_hint, getTheme()));
        }
    }
}
