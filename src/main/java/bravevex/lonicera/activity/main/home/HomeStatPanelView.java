/*
 * Shows the home summary panel: a title, the total, its change ratio, a line with the other
 * summary totals, and a chart for the home stat config saved in the preferences. The asynchronous
 * loadData reads that config, marks it non-editable, and builds the StatData along with an
 * AmountSummary for the config's currency. showData fills the views under the same lock and does
 * nothing while statData is null. Tapping the header opens the full stat screen for the same
 * config.
 */
package bravevex.lonicera.activity.main.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.Navigator;
import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.model.AmountSummary;
import bravevex.lonicera.stat.ChartType;
import bravevex.lonicera.stat.StatData;
import bravevex.lonicera.stat.config.StatConfig;
import bravevex.lonicera.stat.config.StatType;
import bravevex.lonicera.stat.filter.TypeFilter;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.util.DefaultCurrency;
import bravevex.lonicera.util.ColorUtils;
import bravevex.lonicera.util.DateFormatUtils;
import bravevex.lonicera.widget.AbstractPanelView;
import bravevex.lonicera.widget.StatChartView;
import bravevex.lonicera.widget.ThemeUtils;
import bravevex.lonicera.widget.ClickListener;

/**
 * 首页统计面板视图
 */
public class HomeStatPanelView extends AbstractPanelView {
    private StatConfig statFilter;
    private StatData statData;
    private AmountSummary summary;
    private TextView titleView;
    private TextView totalView;
    private TextView ratioView;
    private TextView secondView;
    private StatChartView chartView;

    /**
     * constructor
     */
    public HomeStatPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeStatPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeStatPanelView(BaseActivity activity) {
        super(activity);
    }

    /**
     * Joins the currency name and the type filter's name, with a space between them unless the
     * currency omits spaces.
     */
    private String getDataTitle() {
        String currency = statFilter.getCurrency().getName(activity);
        String type = ((TypeFilter) statFilter.getFilter(StatConfig.KEY_TYPE)).getName();
        return currency + (DefaultCurrency.omitsSpaces(activity) ? "" : " ") + type;
    }

    /**
     * Lists whichever of income, expense and surplus are not the current stat type, leaving out
     * surplus entirely for TRANSFER. For example, an EXPENSE type with zero income shows only
     * surplus. Income and expense are skipped when zero, but surplus is always shown. Amounts
     * below 10000 in absolute value are shown as whole numbers, and larger ones in compact form.
     */
    private String getSecondText() {
        StatType type = statFilter.getStatType();

        List<StatType> types = new ArrayList<>();
        types.add(StatType.INCOME);
        types.add(StatType.EXPENSE);
        if (type != StatType.TRANSFER) {
            types.add(StatType.SURPLUS);
        }
        types.remove(type);

        StringBuilder builder = new StringBuilder();
        for (StatType t : types) {
            double amount = 0;
            if (t == StatType.INCOME) {
                amount = summary.income;
            } else if (t == StatType.EXPENSE) {
                amount = summary.expense;
            } else if (t == StatType.SURPLUS) {
                amount = summary.surplus;
            }
            if (amount == 0 && t != StatType.SURPLUS) {
                continue;
            }
            if (builder.length() > 0) {
                // The separator goes only between entries, never before the first one.
                builder.append(" • ");
            }
            builder.append(t.getName(activity));
            if (!DefaultCurrency.omitsSpaces(activity)) {
                builder.append(" ");
            }
            builder.append(Math.abs(amount) < 10000 ? DateFormatUtils.formatNumber(amount, 0) : DateFormatUtils.formatCompact(amount));
        }

        return builder.toString();
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_tv);
        totalView = (TextView) findViewById(R.id.total_tv);
        ratioView = (TextView) findViewById(R.id.ratio_tv);
        secondView = (TextView) findViewById(R.id.second_tv);

        ImageView imageView = (ImageView) findViewById(R.id.more_iv);

        chartView = (StatChartView) findViewById(R.id.stat_view);
        //首页不展示Y轴标签和Y轴辅助线
        chartView.setAutoAdjustHeight(true);
        chartView.setShowFilled(true);
        chartView.setShowYLabels(false);
        chartView.setShowYLines(false);

        imageView.setColorFilter(getResources().getColor(R.color.green));
        int corner = getResources().getDimensionPixelSize(R.dimen.font_note_size);
        imageView.setBackground(ThemeUtils.createRoundBackground(ColorUtils.withAlpha(getResources().getColor(R.color.green), 50), corner));

        findViewById(R.id.header_ll).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // statFilter is null until the first load, so an early tap does nothing.
                if (statFilter != null) {
                    Navigator.openStat(activity, statFilter, true, "local_stat_home");
                }
            }
        });
    }

    @Override
    protected boolean isAsyncLoad() {
        return true;
    }

    @Override
    protected void loadData() {
        synchronized (this) {
            statFilter = getUserPrefsManager().getHomeStatConfig();
            // Marked non-editable before StatData is created from it; the same object is later
            // passed to openStat.
            statFilter.setEditable(false);

            try {
                statData = statFilter.createStatData();
                summary = TransactionDao.getSummary(getWorkDatabase(), statFilter.getCurrency());
            } catch (Exception e) {
                activity.showDataError(true);
            }
        }
    }

    @Override
    protected void showData() {
        synchronized (this) {
            // Stays null until createStatData succeeds, in which case none of the views are
            // touched.
            if (statData == null) {
                return;
            }

            titleView.setText(getDataTitle());
            secondView.setText(getSecondText());

            totalView.setText(statData.getFormatter().format(statData.getTotal()));
            totalView.setTextColor(statData.getColorProvider().getAmountColor(statData.getTotal()));

            ratioView.setText(DateFormatUtils.formatPercent(statData.getChangeRatio(), 1, true));
            ratioView.setTextColor(statData.getColorProvider().getChangeColor(statData.getTotal(), statData.getChangeRatio()));

            // Line charts hide the X grid lines and bar charts show them; any other chart type
            // keeps the previous setting.
            if (statData.getChartType() == ChartType.LINE) {
                chartView.setShowXLines(false);
            } else if (statData.getChartType() == ChartType.BAR) {
                chartView.setShowXLines(true);
            }
            chartView.setData(statData);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_panel_month_expense;
    }
}
