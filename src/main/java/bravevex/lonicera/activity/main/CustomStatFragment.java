/*
 * Builds the custom statistics page as a vertical stack of SimpleStatView cards, one per visible
 * StatCategory, and shows an empty-state text when no card is shown. initData wires the add, more
 * and empty-state taps to Navigator and stores the container and empty view. onRefresh then
 * reloads the categories, rebuilds the stack from nothing and switches between the stack and the
 * empty text. Depending on the user config, loadStatCategories either returns the stored
 * categories as they are or carries each saved entry state over to freshly computed ones.
 */
package bravevex.lonicera.activity.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import bravevex.lonicera.Navigator;
import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.activity.BaseFragment;
import bravevex.lonicera.activity.main.stat.SimpleStatView;
import bravevex.lonicera.data.config.ConfigLoader;
import bravevex.lonicera.data.config.UserConfig;
import bravevex.lonicera.data.dao.StatRepository;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.stat.StatCategory;
import bravevex.lonicera.stat.StatEntry;
import bravevex.lonicera.util.DensityUtils;
import bravevex.lonicera.util.StorageUtils;
import bravevex.lonicera.widget.ClickListener;

/**
 * 自定义统计项列表
 */
public class CustomStatFragment extends BaseFragment {
    private TextView emptyView;
    private LinearLayout container;

    /**
     * Tagging the view with its category lets any code holding the view find the category it
     * shows.
     */
    private SimpleStatView createStatView(StatCategory statCategory) {
        SimpleStatView statView = new SimpleStatView((BaseActivity) getActivity(), statCategory);
        statView.setTag(statCategory);
        return statView;
    }

    /**
     * The first card gets a top margin of zero and each later card gets card_padding, so with
     * three cards only the second and third are pushed down. This works because onRefresh empties
     * the container before adding cards.
     */
    private void addStatView(SimpleStatView statView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (container.getChildCount() > 0) {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.card_padding);
        } else {
            params.topMargin = DensityUtils.dpToPx(getContext(), 0);
        }
        container.addView(statView, params);
    }

    /**
     * 读取统计项，并沿用已保存统计项中各条目的状态
     *
     * @return 统计项列表
     */
    private List<StatCategory> loadStatCategories() {
        // When a config exists and is enabled, the stored list is returned unchanged and the merge
        // below is skipped. A null or disabled config falls through to the merge.
        UserConfig userConfig = ConfigLoader.getConfig(((BaseActivity) getActivity()).getUserData());
        if (userConfig != null && userConfig.enabled) {
            return StatRepository.getStoredStats(getWritableDatabase());
        }

        // The fresh list is the result. For each fresh category, indexOf looks for an equal
        // category in the stored list, and the state of each stored entry that findEntry matches
        // is copied over. For example, stored [A(x:on)] and fresh [A(x, y), B] give A.x the value
        // on, while A.y and B keep their fresh state. Stored categories missing from the fresh
        // list are dropped.
        List<StatCategory> result = StatRepository.getStats(getWritableDatabase());
        List<StatCategory> oldList = StatRepository.getStoredStats(getWritableDatabase());
        for (int i = 0; i < result.size(); i++) {
            StatCategory newCategory = result.get(i);
            int oldIndex = oldList.indexOf(newCategory);
            if (oldIndex >= 0) {
                //沿用已保存条目的状态
                StatCategory oldCategory = oldList.get(oldIndex);
                List<StatEntry> oldEntries = oldCategory.getEntries();
                // A stored category with null or empty entries has nothing to copy, so it is
                // skipped.
                if (null != oldEntries && !oldEntries.isEmpty()) {
                    for (int j = 0; j < oldEntries.size(); j++) {
                        StatEntry oldEntry = oldEntries.get(j);
                        StatEntry newEntry = newCategory.findEntry(oldEntry);
                        if (null != newEntry) {
                            newEntry.state = oldEntry.state;
                        }
                    }
                }
            }
        }

        return result;
    }

    private void refreshStatViews() {
        // The container is only set in initData, so calls made before that do nothing.
        if (null == container) {
            return;
        }

        // The cast works only while the container holds nothing but views added by addStatView.
        for (int i = 0; i < container.getChildCount(); i++) {
            SimpleStatView statView = (SimpleStatView) container.getChildAt(i);
            statView.refresh();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // The top padding is the status bar height plus 10dp, which keeps the content clear of the
        // status bar.
        findView(R.id.content_ll).setPadding(0, StorageUtils.getStatusBarHeight(getContext()) + DensityUtils.dpToPx(getContext(), 10), 0, 0);

        findView(R.id.add_iv).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openStatEditor(getActivity(), null);
            }
        });

        findView(R.id.more_tv).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openMoreStats(getActivity());
            }
        });

        container = (LinearLayout) findView(R.id.container);

        emptyView = (TextView) findView(R.id.empty_tv);
        emptyView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Navigator.openStatEditor(getActivity(), null);
            }
        });
    }


    @Override
    protected void onRefresh() {
        // The list may be null; the loop condition below then adds no cards and the empty state is
        // shown.
        List<StatCategory> statList = loadStatCategories();

        // The stack is rebuilt from nothing on each refresh, so the first card added again gets a
        // top margin of zero.
        container.removeAllViews();
        for (int i = 0; statList != null && i < statList.size(); i++) {
            StatCategory statCategory = statList.get(i);
            // Hidden categories get no card, so a list that has only hidden categories also leads
            // to the empty state.
            if (statCategory.isVisible()) {
                SimpleStatView statView = createStatView(statCategory);
                addStatView(statView);
                statView.bringToFront();
                statView.loadData();
            }
        }

        // When no card was added, the container is hidden and the empty text is shown; tapping
        // that text opens the stat editor.
        if (container.getChildCount() <= 0) {
            container.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.main_customstat_fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshStatViews();
    }

}
