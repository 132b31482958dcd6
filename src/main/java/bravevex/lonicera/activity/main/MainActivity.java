package bravevex.lonicera.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.globe.R;

/**
 * 主页面：首页、统计、更多与我的四个标签
 */
public class MainActivity extends BaseActivity {
    private static final int[] TABS = {R.id.tab_home_tv, R.id.tab_stat_tv, R.id.tab_more_tv, R.id.tab_me_tv};
    /**
     * The page of each tab: home_sv holds the home panels in home_ll, stat_fl the statistics
     * fragment.
     */
    private static final int[] PAGES = {R.id.home_sv, R.id.stat_fl, R.id.more_fl, R.id.me_fl};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        selectTab(0);
    }

    /**
     * Shows the page of the tab at the index and marks its tab.
     */
    public void selectTab(int index) {
        for (int i = 0; i < TABS.length; i++) {
            findViewById(PAGES[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
            ((TextView) findViewById(TABS[i])).setTextColor(getResources().getColor(
                    i == index ? R.color.green : R.color.skin_content_foreground_hint, getTheme()));
        }
    }
}
