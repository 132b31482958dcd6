/*
 * Starts AccountIconActivity and checks that the list has one row per icon from
 * AccountIcons.getAll. Tapping a row must finish with RESULT_OK and the chosen icon as the
 * serializable accountIcon extra. Leaving by back must finish with RESULT_CANCELED.
 */
package bravevex.lonicera.activity.account;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.AccountIcons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountIconActivityTest {

    @Test
    public void listsEveryIconAndReturnsTheTappedOne() {
        AccountIconActivity activity = Robolectric.buildActivity(AccountIconActivity.class).setup().get();
        ListView lv = activity.findViewById(R.id.lv);
        ListAdapter adapter = lv.getAdapter();
        assertEquals(AccountIcons.getAll().size(), adapter.getCount());
        // Row 2 is expected to be the debit card icon, so this test depends on the order of
        // AccountIcons.getAll.
        View row = adapter.getView(2, null, lv);
        assertEquals("Debit card", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());

        // The tap goes to the row's item_ll view, not through the ListView, so that view's click
        // listener must set the result.
        row.findViewById(R.id.item_ll).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AccountIcons.AccountIcon icon = (AccountIcons.AccountIcon) shadowOf(activity).getResultIntent().getSerializableExtra("accountIcon");
        assertEquals("ic_account_debit", icon.drawableName);
        assertEquals(R.drawable.ic_account_debit, icon.iconResId);
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void leavingWithoutTapGivesCanceled() {
        ActivityController<AccountIconActivity> controller = Robolectric.buildActivity(AccountIconActivity.class).setup();
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertEquals(true, controller.get().isFinishing());
    }
}
