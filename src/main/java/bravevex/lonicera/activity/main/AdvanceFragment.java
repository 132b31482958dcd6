/*
 * Shows two two-column grids of entry cards, the first for borrowing, lending, reimbursement and
 * contacts, the second for cycles and installments. initView fills the two type lists, and
 * initData moves the title below the status bar and binds each list to a MonoLinearView through a
 * RepaymentAdapter. onRefresh signals both adapters so that their cards can be rebuilt. Each card
 * reads its subtitle figure from the database at the moment getView builds it. Tapping a card
 * opens the matching list screen through Navigator.
 */
package bravevex.lonicera.activity.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.Navigator;
import bravevex.lonicera.activity.BaseFragment;
import bravevex.lonicera.data.dao.ContactStats;
import bravevex.lonicera.data.dao.CycleStats;
import bravevex.lonicera.data.dao.InstallmentStats;
import bravevex.lonicera.data.dao.RepaymentSums;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.BillType;
import bravevex.lonicera.model.RepaymentType;
import bravevex.lonicera.util.DateFormatUtils;
import bravevex.lonicera.util.StorageUtils;
import bravevex.lonicera.widget.ClickListener;
import bravevex.lonicera.widget.MonoLinearView;

/**
 * 借入、借出、报销、往来、周期与分期的入口列表
 */
public class AdvanceFragment extends BaseFragment {
    /**
     * The adapter reads this list by position, so the order here is the order of the cards in the
     * first grid.
     */
    private List<RepaymentType> firstItems;
    private List<RepaymentType> secondItems;
    /**
     * Assigned only in initData and kept so onRefresh can signal it; it stays null until initData
     * has run.
     */
    private BaseAdapter firstAdapter;
    private BaseAdapter secondAdapter;

    @Override
    public void initView() {
        // initData passes these lists to the adapter constructors, so they must be filled before
        // initData runs.
        firstItems = new ArrayList<>();
        firstItems.add(RepaymentType.BORROWING);
        firstItems.add(RepaymentType.LENDING);
        firstItems.add(RepaymentType.REIMBURSEMENT);
        firstItems.add(RepaymentType.CONTACT);

        secondItems = new ArrayList<>();
        secondItems.add(RepaymentType.CYCLE);
        secondItems.add(RepaymentType.INSTALLMENT);
    }

    @Override
    public void initData() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A top margin equal to the status bar height makes the title start below the status bar
        // rather than under it.
        params.topMargin = StorageUtils.getStatusBarHeight(getContext());
        findView(R.id.title_tv).setLayoutParams(params);

        MonoLinearView firstView = (MonoLinearView) findView(R.id.first_lv);
        firstView.setDividerHorizontal(getResources().getDimensionPixelSize(R.dimen.card_padding));
        firstView.setDividerVertical(getResources().getDimensionPixelSize(R.dimen.card_padding));
        // With two columns, the four types fill two rows in this grid and the two types in the
        // second grid fill one row.
        firstView.setColumnCount(2);
        firstAdapter = new RepaymentAdapter(firstItems);
        firstView.setAdapter(firstAdapter);

        MonoLinearView secondView = (MonoLinearView) findView(R.id.second_lv);
        secondView.setDividerHorizontal(getResources().getDimensionPixelSize(R.dimen.card_padding));
        secondView.setDividerVertical(getResources().getDimensionPixelSize(R.dimen.card_padding));
        secondView.setColumnCount(2);
        secondAdapter = new RepaymentAdapter(secondItems);
        secondView.setAdapter(secondAdapter);
    }

    @Override
    protected void onRefresh() {
        // The sums and counts exist only in the views that getView builds, so rebuilding the cards
        // is what brings them up to date. This method uses the adapters created in initData, so
        // initData must run before it.
        firstAdapter.notifyDataSetChanged();
        secondAdapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.advance_fragment;
    }


    /**
     * Adapter over a fixed list of RepaymentType values. It stores nothing but the list reference,
     * and all text on a card is computed in getView.
     */
    private class RepaymentAdapter extends BaseAdapter {
        List<RepaymentType> items;

        public RepaymentAdapter(List<RepaymentType> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which stays stable because the item lists are never
            // changed after initView.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.advance_fragment_list_item, null);
            ImageView iconIv = (ImageView) itemView.findViewById(R.id.icon_iv);
            TextView nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            TextView noteTv = (TextView) itemView.findViewById(R.id.note_tv);
            RepaymentType type = items.get(position);
            // The currency name is read once per card and passed to each amount formatted below.
            String currencyName = getCurrencyName();
            // The tint is applied before the type branches, so every card gets the same green
            // filter whatever icon it later receives.
            int iconColor = getResources().getColor(R.color.green);
            iconIv.setColorFilter(iconColor);
            nameTv.setText(type.getName(getContext()));
            // The branches choose the icon, subtitle and click target by type. A type that matches
            // none of them would keep only its name and tint, with no subtitle and no click
            // listener.
            if (type.equals(RepaymentType.BORROWING)) {
                iconIv.setImageResource(R.drawable.more_borrow);
                // The pending amount of borrowing bills is queried again each time this card is
                // built, then formatted with the currency name into the to_be_return string.
                double needReturnSum = RepaymentSums.getPendingAmount(getWritableDatabase(), BillType.BillKind.BORROWING);
                noteTv.setText(getString(R.string.repayment_to_be_return, DateFormatUtils.formatAmount(getContext(), needReturnSum, 0, currencyName)));
                itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        Navigator.openBillList(getActivity(), BillType.BillKind.BORROWING, -1);
                    }
                });
            } else if (type.equals(RepaymentType.LENDING)) {
                iconIv.setImageResource(R.drawable.more_lend);
                // The same query as the borrowing card, but for lending bills and shown through
                // the to_be_collected string.
                double needCollectSum = RepaymentSums.getPendingAmount(getWritableDatabase(), BillType.BillKind.LENDING);
                noteTv.setText(getString(R.string.repayment_to_be_collected, DateFormatUtils.formatAmount(getContext(), needCollectSum, 0, currencyName)));
                itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        Navigator.openBillList(getActivity(), BillType.BillKind.LENDING, -1);
                    }
                });
            } else if (type.equals(RepaymentType.REIMBURSEMENT)) {
                // Here the listener is set before the subtitle, unlike the other branches; the
                // order has no effect because both steps only touch this card's own views.
                iconIv.setImageResource(R.drawable.more_remib);
                itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        Navigator.openBillList(getActivity(), BillType.BillKind.REIMBURSEMENT, -1);
                    }
                });
                double needReimbursementSum = RepaymentSums.getPendingAmount(getWritableDatabase(), BillType.BillKind.REIMBURSEMENT);
                noteTv.setText(getString(R.string.repayment_to_be_reimbursed, DateFormatUtils.formatAmount(getContext(), needReimbursementSum, 0, currencyName)));
            } else if (type.equals(RepaymentType.CONTACT)) {
                iconIv.setImageResource(R.drawable.more_blender);
                // This subtitle shows a count of active contacts rather than an amount, so no
                // currency formatting is applied.
                noteTv.setText(getString(R.string.repayment_in_contact, ContactStats.countActiveContacts(getWritableDatabase())));
                itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        Navigator.openBlender(getActivity());
                    }
                });
            } else if (type.equals(RepaymentType.CYCLE)) {
                iconIv.setImageResource(R.drawable.more_cycle);
                // The number of cycles in progress is read from the database and filled into the
                // subtitle string.
                noteTv.setText(getString(R.string.repayment_cycle_in_progress, CycleStats.countInProgress(getWritableDatabase())));
                itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        Navigator.openCycleList(getActivity());
                    }
                });
            } else if (type.equals(RepaymentType.INSTALLMENT)) {
                iconIv.setImageResource(R.drawable.more_install);
                // The same pattern as the cycle card, counting installments in progress.
                noteTv.setText(getString(R.string.repayment_installment_in_progress, InstallmentStats.countInProgress(getWritableDatabase())));
                itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        Navigator.openInstallmentList(getActivity(), -1);
                    }
                });
            }
            return itemView;
        }
    }

}
