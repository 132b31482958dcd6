/*
 * Lists the transactions of the current book that match a TransactionFilter, one row each with
 * category, merchant, amount and time. setTransactionView stores the filter and asks for a
 * refresh. onRefresh clears the list, queries TransactionDao with the filter and notifies the
 * adapter, which reads the shared transactions list. refresh and reload both go through
 * BaseFragment's refreshIfVisible; reload also scrolls back to the first row.
 */
package bravevex.lonicera.activity.transactions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.activity.BaseFragment;
import bravevex.lonicera.data.dao.TransactionDao;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.CurrencyUtils;
import bravevex.lonicera.model.Transaction;
import bravevex.lonicera.model.TransactionFilter;
import bravevex.lonicera.util.DateFormatUtils;

/**
 * 按筛选条件列出交易记录
 */
public class TransactionsFragment extends BaseFragment {
    private final List<Transaction> transactions = new ArrayList<>();
    private final TransactionAdapter adapter = new TransactionAdapter();
    /**
     * Null until setTransactionView is called; while it is null the list stays empty.
     */
    private TransactionFilter transactionView;
    private ListView listView;

    @Override
    public int getLayoutResId() {
        return R.layout.transactions_fragment;
    }

    @Override
    public void initView() {
        listView = (ListView) findView(R.id.lv);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
    }

    /**
     * The list follows this filter, also when its fields change later.
     */
    public void setTransactionView(TransactionFilter transactionView) {
        this.transactionView = transactionView;
        refresh();
    }

    @Override
    protected void onRefresh() {
        transactions.clear();
        if (transactionView != null) {
            // Without a filter nothing is queried, and the cleared list shows as empty.
            transactions.addAll(TransactionDao.query(getDatabase(), transactionView));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the list again where it stands.
     */
    public void refresh() {
        refreshIfVisible();
    }

    /**
     * Reads the list again from its top, e.g. in a new order.
     */
    public void reload() {
        refreshIfVisible();
        // Needs initView to have run, since listView is only set there.
        listView.setSelection(0);
    }

    private class TransactionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int position) {
            return transactions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The transaction's own id is used, so an id stays tied to its transaction across
            // refreshes.
            return transactions.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_item, parent, false);
            }
            Transaction t = transactions.get(position);
            // The symbol comes from the book open in the app and is read again for every row.
            String symbol = CurrencyUtils.getCurrency(getActivity(), LoniceraApplication.getInstance().getBook().currencyCode).symbol;
            ((TextView) convertView.findViewById(R.id.category_tv)).setText(t.getCategoryText(getActivity()));
            ((TextView) convertView.findViewById(R.id.merchant_tv)).setText(t.getMerchantText(getActivity()));
            ((TextView) convertView.findViewById(R.id.amount_tv)).setText(DateFormatUtils.formatAmount(getActivity(), t.amount, 2, symbol));
            ((TextView) convertView.findViewById(R.id.time_tv)).setText(DateFormatUtils.formatDateTime(getActivity(), t.time * 1000L));
            return convertView;
        }
    }
}
