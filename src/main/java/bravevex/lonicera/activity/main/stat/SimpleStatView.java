/*
 * Builds a card that lists, for one statistic category, a row per enabled entry with the period
 * name, its total and its change. loadData turns each entry whose state is on into a StatConfig,
 * asks it for a StatData and keeps the results in data. refresh then rebuilds the rows only from
 * that list, so it can redraw without recomputing. Nothing shows until loadData has run at least
 * once.
 */
package bravevex.lonicera.activity.main.stat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.stat.StatCategory;
import bravevex.lonicera.stat.StatData;
import bravevex.lonicera.stat.StatEntry;
import bravevex.lonicera.stat.config.StatConfig;
import bravevex.lonicera.util.DateFormatUtils;

/**
 * 统计项卡片：统计类型及其显示的各周期的总计与变化
 */
public class SimpleStatView extends LinearLayout {
    private final StatCategory category;
    /**
     * Filled only by loadData, with one item per entry whose state is true, in the order
     * getEntries returns them.
     */
    private final List<StatData> data = new ArrayList<>();
    private final ViewGroup rows;

    public SimpleStatView(BaseActivity activity, StatCategory category) {
        super(activity);
        this.category = category;
        setOrientation(VERTICAL);
        // Inflating with this card as the root attaches the layout's views to the card itself, so
        // title_tv and rows_ll can be found on the next lines.
        LayoutInflater.from(activity).inflate(R.layout.stat_simple_view, this);
        ((TextView) findViewById(R.id.title_tv)).setText(category.type.getName(activity));
        rows = (ViewGroup) findViewById(R.id.rows_ll);
    }

    /**
     * Computes the figures of each shown entry from the book's transactions and shows them.
     */
    public void loadData() {
        // Clearing first keeps a second load from appending a copy of every row.
        data.clear();
        for (StatEntry entry : category.getEntries()) {
            if (entry.state) {
                data.add(new StatConfig(category.type, entry.getPeriod()).createStatData());
            }
        }
        refresh();
    }

    /**
     * Shows the loaded figures: one row an entry with its period, total and change.
     */
    public void refresh() {
        // Old rows are dropped so each refresh shows exactly one row per item of data.
        rows.removeAllViews();
        for (StatData d : data) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.home_category_compare_list_item, rows, false);
            ((TextView) row.findViewById(R.id.name_tv)).setText(d.getConfig().getPeriod().getName(getContext()));
            TextView totalView = (TextView) row.findViewById(R.id.current_tv);
            totalView.setText(d.getFormatter().format(d.getTotal()));
            totalView.setTextColor(d.getColorProvider().getAmountColor(d.getTotal()));
            TextView ratioView = (TextView) row.findViewById(R.id.growth_tv);
            // Without a comparison the app_no_yoy text takes the place of the percentage, but the
            // colour set below is still taken from the ratio.
            ratioView.setText(d.hasCompare() ? DateFormatUtils.formatPercent(d.getChangeRatio(), 1, true)
                    : getContext().getString(R.string.app_no_yoy));
            ratioView.setTextColor(d.getColorProvider().getChangeColor(d.getTotal(), d.getChangeRatio()));
            rows.addView(row);
        }
    }
}
