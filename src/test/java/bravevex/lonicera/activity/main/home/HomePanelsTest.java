package bravevex.lonicera.activity.main.home;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bravevex.lonicera.Fixtures;
import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.activity.main.MainActivity;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.DateRange;
import bravevex.lonicera.model.TransactionType;
import bravevex.lonicera.stat.ChangeSort;
import bravevex.lonicera.stat.config.StatConfig;
import bravevex.lonicera.stat.config.StatPeriod;
import bravevex.lonicera.stat.config.StatType;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePanelsTest {
    private SQLiteDatabase db;

    private void expense(long id, double amount, long category, long time) {
        Fixtures.add(db, id, TransactionType.EXPENSE, amount, category, 1, 0, time, 0, null);
    }

    @Before
    public void setUp() {
        db = Fixtures.addTransactions();
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until the text shows while the panel loads.
     */
    private static void await(View panel, int id, String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !expected.equals(text(panel, id)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, text(panel, id));
    }

    private static List<String> rows(View panel, boolean growth) {
        ViewGroup list = panel.findViewById(R.id.lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i += 2) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.name_tv) + (growth ? " " + text(row, R.id.current_tv) + " " + text(row, R.id.growth_tv) : ""));
        }
        return rows;
    }

    @Test
    public void homeTabShowsThisMonthAgainstLastMonth() throws Exception {
        expense(10, 30, 1, Fixtures.day(0, 2));
        Fixtures.add(db, 11, TransactionType.INCOME, 100, 6, 2, 0, Fixtures.day(0, 2), 0, null);
        expense(12, 40, 1, Fixtures.day(-1, 5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup home = main.findViewById(R.id.home_ll);
        View panel = home.getChildAt(0);
        await(panel, R.id.ratio_tv, "+25.0%");
        assertEquals("US Dollar Expense", text(panel, R.id.title_tv));
        assertEquals("-50.00", text(panel, R.id.total_tv));
        int red = main.getColor(R.color.red);
        assertEquals(red, ((TextView) panel.findViewById(R.id.total_tv)).getCurrentTextColor());
        assertEquals(red, ((TextView) panel.findViewById(R.id.ratio_tv)).getCurrentTextColor());
        assertEquals("Income 100 • Surplus 50", text(panel, R.id.second_tv));
        await(home.getChildAt(1), R.id.ratio_tv, "Last month");
        assertEquals(Arrays.asList("Total $-50 +10", "Transport $-20 +20", "Food $-30 -10"), rows(home.getChildAt(1), true));

        db.execSQL("DELETE FROM transactions WHERE id = 11");
        main.notifyDataChanged(true);
        await(panel, R.id.second_tv, "Surplus -50");

        panel.findViewById(R.id.header_ll).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("bravevex.lonicera.action.STAT", intent.getAction());
        assertEquals(StatType.EXPENSE, ((StatConfig) intent.getSerializableExtra("statConfig")).getStatType());
    }

    @Test
    public void categoryComparisonSortsByTheChosenChange() throws Exception {
        expense(10, 30, 1, Fixtures.day(0, 2));
        expense(11, 40, 1, Fixtures.day(-1, 5));
        expense(12, 50, 3, Fixtures.day(0, 2));
        expense(13, 10, 3, Fixtures.day(-1, 5));
        expense(14, 30, 4, Fixtures.day(-1, 5));
        expense(15, 15, 5, Fixtures.day(0, 2));
        expense(16, 10, 5, Fixtures.day(-1, 5));
        expense(17, 5, 8, Fixtures.day(0, 2));
        expense(18, 5, 8, Fixtures.day(-1, 5));
        expense(19, 1, 0, Fixtures.day(0, 2));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        StatConfig config = new StatConfig(StatType.EXPENSE, new StatPeriod(DateRange.THIS_MONTH, 0));
        CategoryCompareView view = new CategoryCompareView(activity, config);
        activity.setContentView(view);
        view.refresh();
        await(view, R.id.ratio_tv, "Last month");
        assertEquals(Arrays.asList("Total $-121 +26", "Shopping $-50 +40", "Transport $-20 +20", "Entertainment $-15 +5",
                "Uncategorized $-1 +1", "Snacks $-5 0"), rows(view, true));

        view.findViewById(R.id.more_tv).performClick();
        assertEquals("Retract", text(view, R.id.more_tv));
        assertEquals(Arrays.asList("Total", "Shopping", "Transport", "Entertainment", "Uncategorized", "Snacks", "Food",
                "Housing"), rows(view, false));
        config.setChangeSort(ChangeSort.AMOUNT_DROP);
        view.refreshData();
        assertEquals(Arrays.asList("Total", "Housing", "Food", "Snacks", "Uncategorized", "Entertainment", "Transport",
                "Shopping"), rows(view, false));
        config.setChangeSort(ChangeSort.PER_IN);
        view.refreshData();
        assertEquals(Arrays.asList("Total $-121 +27%", "Shopping $-50 +400%", "Entertainment $-15 +50%", "Transport $-20 0%",
                "Snacks $-5 0%", "Uncategorized $-1 0%", "Food $-30 -25%", "Housing $0 -100%"), rows(view, true));
        config.setChangeSort(ChangeSort.PER_DROP);
        view.refreshData();
        assertEquals(Arrays.asList("Total", "Housing", "Food", "Transport", "Snacks", "Uncategorized", "Entertainment",
                "Shopping"), rows(view, false));

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        view.findViewById(R.id.more_tv).performClick();
        assertEquals("More", text(view, R.id.more_tv));
        assertEquals(6, rows(view, false).size());

        view = new CategoryCompareView(activity, new StatConfig(StatType.EXPENSE, StatPeriod.ALL));
        activity.setContentView(view);
        view.refresh();
        await(view, R.id.ratio_tv, "No comparison");
        assertEquals("Total $-256 No comparison", rows(view, true).get(0));
    }
}
