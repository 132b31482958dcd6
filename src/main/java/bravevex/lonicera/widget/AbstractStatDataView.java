/*
 * Statistic card that builds its StatData from a StatConfig in a background task on each refresh
 * and leaves the display to refreshData in subclasses. The stat_data_view layout supplies the
 * container that subclasses fill.
 */
package bravevex.lonicera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.stat.FilterOption;
import bravevex.lonicera.stat.StatData;
import bravevex.lonicera.stat.config.StatConfig;
import bravevex.lonicera.stat.filter.BaseFilter;

/**
 * 单个统计的卡片：在后台计算统计数据，子类把视图加入 container 并在 refreshData 中显示
 */
public abstract class AbstractStatDataView extends AbstractPanelView {
    /**
     * Assigned only by the activity constructor, after the superclass has inflated and bound the
     * views; the XML constructors leave it null, so it must be assigned before refresh.
     */
    protected StatConfig statFilter;
    protected StatData statData;
    protected ViewGroup container;

    public AbstractStatDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractStatDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbstractStatDataView(BaseActivity activity, StatConfig statFilter) {
        super(activity);
        this.statFilter = statFilter;
    }

    @Override
    protected void initView() {
        // Runs inside the superclass constructor, before statFilter has been assigned.
        container = (ViewGroup) findViewById(R.id.container);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stat_data_view;
    }

    @Override
    protected boolean isAsyncLoad() {
        return true;
    }

    @Override
    protected void loadData() {
        // Runs in doInBackground of the background task; the result waits in statData until
        // showData hands over to refreshData.
        statData = statFilter.createStatData();
    }

    @Override
    protected void showData() {
        refreshData();
    }

    protected abstract void refreshData();

    public List<FilterOption> getOptions(BaseFilter filter) {
        return filter.getOptions();
    }

    /**
     * Filters this statistic offers besides its type and period.
     */
    protected List<Object> getExtraFilters() {
        return new ArrayList<>();
    }
}
