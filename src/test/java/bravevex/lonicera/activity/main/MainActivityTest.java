package bravevex.lonicera.activity.main;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.data.dao.AccountDao;
import bravevex.lonicera.globe.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int[] PAGES = {R.id.home_sv, R.id.stat_fl, R.id.more_fl, R.id.me_fl};

    private static void assertShown(MainActivity activity, int page) {
        for (int id : PAGES) {
            assertEquals(id == page ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void startsOnTheHomeTabAndEachTabShowsItsPage() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(2, AccountDao.count(LoniceraApplication.getInstance().getDatabase()));
        assertShown(activity, R.id.home_sv);

        int[] tabs = {R.id.tab_stat_tv, R.id.tab_more_tv, R.id.tab_me_tv, R.id.tab_home_tv};
        int[] pages = {R.id.stat_fl, R.id.more_fl, R.id.me_fl, R.id.home_sv};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertShown(activity, pages[i]);
        }
    }
}
