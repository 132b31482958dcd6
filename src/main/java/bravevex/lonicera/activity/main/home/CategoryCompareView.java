/*
 * Lists category items with their current amount and their change against a comparison period,
 * sorted by the configured change sort and headed by a total row. refreshData first runs
 * loadCategories, which copies, sorts and prepends the total, and then runs refreshItems, which
 * picks the visible slice and notifies the adapter. The more button toggles between the first six
 * rows and all rows. Tapping an amount opens the item through the stat data's click listener, and
 * tapping a change opens the matching item from the comparison data.
 */
package bravevex.lonicera.activity.main.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import bravevex.android.sdk.event.Event;
import bravevex.android.sdk.event.EventBus;
import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.stat.ChangeSort;
import bravevex.lonicera.stat.FilterOption;
import bravevex.lonicera.stat.StatData;
import bravevex.lonicera.stat.StatItem;
import bravevex.lonicera.stat.config.StatConfig;
import bravevex.lonicera.stat.filter.BaseFilter;
import bravevex.lonicera.stat.filter.CategoryFilter;
import bravevex.lonicera.stat.filter.TagFilter;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.util.DensityUtils;
import bravevex.lonicera.util.NumberUtils;
import bravevex.lonicera.util.DateFormatUtils;
import bravevex.lonicera.widget.AbstractStatDataView;
import bravevex.lonicera.widget.LinearView;
import bravevex.lonicera.widget.ClickListener;

/**
 * 类别对比视图
 */
public class CategoryCompareView extends AbstractStatDataView {
    /**
     * Currency symbol from the activity, set in init and used to format each amount.
     */
    private String unit;
    /**
     * Sorted items with the total row at index 0, rebuilt on every refreshData.
     */
    private List<StatItem> categories;
    private LinearView listView;
    private BaseAdapter adapter;
    /**
     * Rows the adapter actually shows; the same list instance is cleared and refilled by
     * refreshItems.
     */
    private List<StatItem> visibleCategories;
    private TextView moreView;
    private TextView ratioView;
    /**
     * Whether all rows are shown instead of the first six; flipped by the more button.
     */
    private boolean expanded = false;
    private View moreDivider;

    /**
     * constructor methods
     */
    public CategoryCompareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryCompareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CategoryCompareView(BaseActivity activity, StatConfig statFilter) {
        super(activity, statFilter);
    }

    /**
     * 刷新列表
     */
    private void refreshItems() {
        // The count includes the total row. A total plus six categories gives 7, which shows the
        // more button, while a total plus five gives 6, which hides it.
        if (categories.size() > 6) {
            moreView.setVisibility(View.VISIBLE);
            moreDivider.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
            moreDivider.setVisibility(View.GONE);
        }

        visibleCategories.clear();
        if (!expanded) {
            // Math.min guards against lists shorter than six.
            visibleCategories.addAll(categories.subList(0, Math.min(6, categories.size())));
            moreView.setText(R.string.com_more);
        } else {
            visibleCategories.addAll(categories);
            moreView.setText(R.string.com_retract);
        }
        adapter.notifyDataSetChanged();

        ratioView.setText(statFilter.getComparePeriod().getName(getContext()));
    }

    /**
     * 加载指定的统计数据到视图
     */
    private void loadCategories() {
        // Captured once as final so the comparator uses one mode for the whole sort.
        final ChangeSort mode = statFilter.getChangeSort();

        List<StatItem> data = statData.getItems();
        // Copied so that sorting and inserting the total row leave statData's own list untouched.
        categories = new ArrayList<>(data);
        if (!categories.isEmpty()) {
            // The IN modes sort in descending order and the DROP modes in ascending order. For
            // example, differences 30, -10 and 5 sort as 30, 5, -10 under AMOUNT_IN and as -10, 5,
            // 30 under AMOUNT_DROP.
            Collections.sort(categories, new Comparator<StatItem>() {
                @Override
                public int compare(StatItem left, StatItem right) {
                    switch (mode) {
                        case AMOUNT_IN:
                            return -Double.compare(getDifference(left), getDifference(right));
                        case AMOUNT_DROP:
                            return Double.compare(getDifference(left), getDifference(right));
                        case PER_IN:
                            return -Double.compare(getGrowthRatio(left), getGrowthRatio(right));
                        case PER_DROP:
                            return Double.compare(getGrowthRatio(left), getGrowthRatio(right));
                        default:
                            // Any other ChangeSort value throws during the sort.
                            throw new RuntimeException("unknown change:" + mode);
                    }
                }
            });
        }

        String label = getContext().getString(R.string.app_total_amount, "");
        double total = statData.getTotal();
        StatItem totalItem = new StatItem("", label, true, total);
        // The compare amount is only set when comparison data exists; otherwise the total row
        // keeps StatItem's default.
        if (statData.hasCompare()) {
            totalItem.setCompareAmount(statData.getCompareTotal());
        }
        // Inserted after sorting so the total always stays first, whatever the sort mode.
        categories.add(0, totalItem);//强制分类总览排在最前
    }

    @Override
    public List<FilterOption> getOptions(BaseFilter filter) {
        List<FilterOption> types = super.getOptions(filter);
        // Drops FilterOption.ALL from the options the parent returns for this filter.
        types.remove(FilterOption.ALL);
        return types;
    }

    @Override
    protected void init() {
        super.init();

        unit = activity.getCurrencySymbol();
        visibleCategories = new ArrayList<>();
    }

    @Override
    protected void initView() {
        super.initView();
        // The panel is inflated into the container set up by the parent's initView, which must
        // therefore run first.
        View panelView = LayoutInflater.from(getContext()).inflate(R.layout.home_category_compare_panel, null);
        container.addView(panelView);

        listView = (LinearView) findViewById(R.id.lv);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        dividerLayoutParams.leftMargin = DensityUtils.dpToPx(getContext(), 16);
        dividerLayoutParams.rightMargin = DensityUtils.dpToPx(getContext(), 16);
        listView.setDividerLayoutParams(dividerLayoutParams);
        listView.setDividerEnabled(true);
        listView.setDividerResource(R.color.skin_content_divider);
        adapter = new CategoryCompareAdapter();
        listView.setAdapter(adapter);

        moreView = (TextView) findViewById(R.id.more_tv);
        moreView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Posted only when collapsing. The event carries this view's top so a receiver can
                // scroll back to it once the list shrinks.
                if (expanded) {
                    Event event = new Event("event_scroll_to_child_top");
                    event.put("childTop", CategoryCompareView.this.getTop());
                    EventBus.getInstance().post(event);
                }

                expanded = !expanded;
                refreshItems();
            }
        });

        ratioView = (TextView) findViewById(R.id.ratio_tv);
        moreDivider = findViewById(R.id.more_divider);
    }

    @Override
    protected void refreshData() {
        // Order matters: refreshItems reads the categories that loadCategories has just built.
        loadCategories();
        refreshItems();
    }

    /**
     * Returns the change divided by the absolute compare amount, negated when the config is
     * reversed. For example, amount 120 against 100 gives 0.2, or -0.2 when reversed, and -120
     * against -100 gives -20/100 = -0.2. A zero compare amount returns 0 instead of dividing by
     * zero.
     */
    public double getGrowthRatio(StatItem item) {
        double diff = item.getAmount() - item.getCompareAmount();
        //无变化时为0，而不是负支出相除得到的-0
        if (NumberUtils.isZero(item.getCompareAmount()) || NumberUtils.isZero(diff)) {
            return 0;
        }
        return statFilter.isReversed() ? -diff / Math.abs(item.getCompareAmount()) : diff / Math.abs(item.getCompareAmount());
    }

    /**
     * Returns amount minus compare amount, or the reverse when the config is reversed. For
     * example, 120 against 100 gives 20, or -20 when reversed.
     */
    public double getDifference(StatItem item) {
        return statFilter.isReversed() ? item.getCompareAmount() - item.getAmount() : item.getAmount() - item.getCompareAmount();
    }

    private class CategoryCompareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return visibleCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return visibleCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.home_category_compare_list_item, null);
            }

            TextView nameView = (TextView) convertView.findViewById(R.id.name_tv);
            TextView currentView = (TextView) convertView.findViewById(R.id.current_tv);
            TextView growthView = (TextView) convertView.findViewById(R.id.growth_tv);

            final StatItem category = visibleCategories.get(position);

            nameView.setText(category.getName());
            currentView.setText(DateFormatUtils.formatAmount(activity, category.getAmount(), 0, unit));
            currentView.setTextColor(statData.getColorProvider().getAmountColor(category.getAmount()));

            // The hint colour stays in use only when there is no comparison period.
            int color = getContext().getResources().getColor(R.color.skin_content_foreground_hint);
            ChangeSort mode = statFilter.getChangeSort();
            if (!statData.hasCompare()) {
                //当前周期没有对比周期
                growthView.setText(R.string.app_no_yoy);
            } else {
                // The amount sorts show the signed difference and the percent sorts show the
                // growth ratio, so the shown figure always matches the sort key.
                if (mode == ChangeSort.AMOUNT_DROP || mode == ChangeSort.AMOUNT_IN) {
                    growthView.setText(DateFormatUtils.formatSignedAmount(getDifference(category), 0, true));
                    color = statData.getColorProvider().getChangeColor(category.getAmount(), getDifference(category));
                } else {
                    growthView.setText(DateFormatUtils.formatPercent(getGrowthRatio(category), 0, true));
                    color = statData.getColorProvider().getChangeColor(category.getAmount(), getGrowthRatio(category));
                }
            }
            growthView.setTextColor(color);

            currentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatData.OnItemClickListener listener = statData.getOnItemClickListener();
                    if (listener != null) {
                        listener.onItemClick(activity, statFilter, category);
                    }
                }
            });

            growthView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看原始统计数据
                    StatItem compareItem = statData.getCompareItem(category);
                    // A category with no counterpart in the comparison data does nothing on tap.
                    if (compareItem == null) {
                        return;
                    }
                    StatData.OnItemClickListener listener = statData.getCompareData().getOnItemClickListener();
                    if (listener != null) {
                        listener.onItemClick(activity, statData.getCompareData().getConfig(), compareItem);
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    protected List<Object> getExtraFilters() {
        // The category and tag filters are added on top of the parent's filters, both built from
        // the same config.
        List<Object> filters = new ArrayList<>();
        filters.add(new CategoryFilter(statFilter));
        filters.add(new TagFilter(statFilter));
        return filters;
    }
}
