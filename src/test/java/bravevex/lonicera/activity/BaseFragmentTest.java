/*
 * Adds a fragment that counts onRefresh calls to a BaseActivity, then drives the application's
 * EventBus. The counter shows one refresh when the view is attached and one per data change.
 * Changes between start and finish give a single refresh at finish, and there are none after
 * removal. The test also checks the currency name and the busy dialog.
 */
package bravevex.lonicera.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.event.EventBus;
import bravevex.lonicera.globe.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Its hooks do nothing and onRefresh only counts, so the counter shows exactly how often
     * BaseFragment called it.
     */
    public static class CountingFragment extends BaseFragment {
        int refreshes;

        @Override
        public int getLayoutResId() {
            return R.layout.account_icon_list;
        }

        @Override
        public void initView() {
        }

        @Override
        public void initData() {
        }

        @Override
        protected void onRefresh() {
            refreshes++;
        }
    }

    @Test
    public void refreshesOnDataChangesWhileItsViewLives() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        CountingFragment fragment = new CountingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // commitNow attaches the view synchronously, and that alone gives the first refresh before
        // any event.
        assertEquals(1, fragment.refreshes);
        assertEquals("US Dollar", fragment.getCurrencyName());
        fragment.showBusyDialog();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        EventBus bus = LoniceraApplication.getInstance().getEventBus();
        bus.notifyDataChanged();
        assertEquals(2, fragment.refreshes);
        bus.notifyChangeStarted();
        // A change inside a started batch is held back; finishing the batch then gives exactly one
        // refresh.
        bus.notifyDataChanged();
        assertEquals(2, fragment.refreshes);
        bus.notifyChangeFinished();
        assertEquals(3, fragment.refreshes);

        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        bus.notifyDataChanged();
        assertEquals(3, fragment.refreshes);
    }
}
