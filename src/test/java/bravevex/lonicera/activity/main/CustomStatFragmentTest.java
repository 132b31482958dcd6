/*
 * Checks the statistics tab of MainActivity, which shows one card per statistic, each listing
 * period rows with a total and a change against the previous period. Cards and rows follow the
 * stats and stat_entries tables, but how they are read depends on the userConfigEnabled
 * preference. When it is off, all four cards are shown and stored entries only remove periods;
 * when it is on, only stored visible statistics and their enabled entries appear, or, with none
 * stored, an empty text that leads to the stat editor.
 */
package bravevex.lonicera.activity.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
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

import bravevex.lonicera.Fixtures;
import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.TransactionType;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomStatFragmentTest {
    private SQLiteDatabase db;
    private MainActivity main;
    private View tab;
    private ViewGroup cards;

    @Before
    public void setUp() {
        db = Fixtures.addTransactions();
        Fixtures.add(db, 10, TransactionType.EXPENSE, 30, 1, 1, 0, Fixtures.day(-1, 5), 0, null);
    }

    private void start() {
        // Opens the stat tab of a newly built activity; cards then holds one child per statistic
        // card, and start() runs after each test has written its rows.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_stat_tv).performClick();
        tab = main.findViewById(R.id.stat_fl);
        cards = tab.findViewById(R.id.container);
    }

    private static void enableUserConfig() {
        // commit() writes the flag synchronously, so the following notifyDataChanged already sees
        // it.
        LoniceraApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putBoolean("userConfigEnabled", true).commit();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The card's title, then each row as "period total change", or only the periods.
     */
    private List<String> card(int index, boolean figures) {
        View card = cards.getChildAt(index);
        ViewGroup rows = card.findViewById(R.id.rows_ll);
        List<String> lines = new ArrayList<>();
        lines.add(text(card, R.id.title_tv));
        // Entry 0 of the returned list is the title, so row n of the card sits at index n + 1.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            lines.add(text(row, R.id.name_tv) + (figures ? " " + text(row, R.id.current_tv) + " " + text(row, R.id.growth_tv) : ""));
        }
        return lines;
    }

    @Test
    public void tabShowsACardPerStatisticOrTheEmptyTextThatOpensTheEditor() {
        start();
        assertEquals(4, cards.getChildCount());
        List<String> expense = card(1, true);
        assertEquals(Arrays.asList("Expense", "Today", "This week", "This month"), card(1, false).subList(0, 4));
        // Both changes fit a previous-month base of 30: (20 − 30) / 30 = −33.3% here and, after
        // the extra 5 below, (25 − 30) / 30 = −16.7%.
        assertEquals("This month -20.00 -33.3%", expense.get(3));
        assertEquals("All time -90.00 No comparison", expense.get(5));
        assertEquals("All time 50.00 No comparison", card(3, true).get(5));

        // An expense of 5 at the current time falls in every current period, so the month total
        // moves from -20.00 to -25.00 while the card count stays 4.
        Fixtures.add(db, 11, TransactionType.EXPENSE, 5, 2, 1, 0, System.currentTimeMillis() / 1000, 0, null);
        main.notifyDataChanged(true);
        assertEquals(4, cards.getChildCount());
        assertEquals("This month -25.00 -16.7%", card(1, true).get(3));

        enableUserConfig();
        main.notifyDataChanged(true);
        View empty = tab.findViewById(R.id.empty_tv);
        // With the user configuration on and no stored statistics, only the empty text shows, and
        // both it and the add icon open the stat editor.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, cards.getVisibility());
        for (int id : new int[]{R.id.empty_tv, R.id.add_iv}) {
            tab.findViewById(id).performClick();
            assertEquals("bravevex.lonicera.action.STAT_EDITOR", shadowOf(main).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void storedStatesCarryOverUnlessTheStoredListIsShownAsItIs() {
        // Stat 1 is hidden and stat 2 visible; each entry pairs a date range with a state, and
        // state 0 turns that period off.
        db.execSQL("INSERT INTO stats (id, type, visible) VALUES (1, 'EXPENSE', 0), (2, 'TRANSFER', 1)");
        db.execSQL("INSERT INTO stat_entries (stat_id, date_range, state) VALUES (1, 0, 0), (1, 1, 0), (1, 2, 1),"
                + " (1, -1, 0), (2, 0, 0), (2, 2, 1)");
        start();
        // With the user configuration off all four cards stay and stat 1's visible flag is
        // ignored; the entries only remove rows, so Expense loses its three periods with state 0,
        // Transfer loses one, and Income, with no entries, keeps all five.
        assertEquals(4, cards.getChildCount());
        assertEquals(Arrays.asList("Expense", "This month", "This year"), card(1, false));
        assertEquals(Arrays.asList("Income", "Today", "This week", "This month", "This year", "All time"), card(0, false));
        assertEquals(Arrays.asList("Transfer", "This week", "This month", "This year", "All time"), card(3, false));

        enableUserConfig();
        main.notifyDataChanged(true);
        assertEquals(1, cards.getChildCount());
        // With it on, only the visible Transfer statistic remains, listing just its one entry with
        // state 1.
        assertEquals(Arrays.asList("Transfer", "This month 0.00 0.0%"), card(0, true));
    }
}
