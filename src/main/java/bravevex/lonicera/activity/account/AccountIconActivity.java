/*
 * Lists every account icon and returns the one the user taps to the calling page. onCreate sets
 * the layout, loads the icons into the icons field and builds the list, whose adapter reads that
 * field directly. A row tap stores the icon in the result Intent and closes the page. Leaving the
 * page any other way sets no result, so the caller gets RESULT_CANCELED.
 */
package bravevex.lonicera.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import bravevex.lonicera.activity.TitleActivity;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.AccountIcons;

/**
 * 账户图标选择页面
 */
public class AccountIconActivity extends TitleActivity {
    /**
     * Filled by loadIcons before the adapter exists; the adapter indexes it without a null check.
     */
    private List<AccountIcons.AccountIcon> icons;

    private void loadIcons() {
        this.icons = AccountIcons.getAll();
    }

    private void initView() {
        showTitleAction(false);

        setTitle(R.string.com_icon);

        ListView lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(new IconAdapter());
    }

    private void returnIcon(AccountIcons.AccountIcon accountIcon) {
        Intent intent = new Intent();
        // The caller must read the icon from the extra "accountIcon" in its result handling.
        intent.putExtra("accountIcon", accountIcon);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_icon_list);

        // The icons are loaded before initView because the adapter set there reads the list as
        // soon as the ListView lays out.
        loadIcons();
        initView();
    }

    private class IconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public Object getItem(int position) {
            return icons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows skip inflation. The click listener below is set again on every
                // bind, so a reused row returns the icon it now shows.
                convertView = LayoutInflater.from(AccountIconActivity.this).inflate(R.layout.account_icon_list_item, null);
            }

            final AccountIcons.AccountIcon accountIcon = icons.get(position);
            ImageView iconIV = (ImageView) convertView.findViewById(R.id.icon_iv);
            TextView nameTV = (TextView) convertView.findViewById(R.id.name_tv);
            View itemLL = convertView.findViewById(R.id.item_ll);

            iconIV.setImageResource(accountIcon.iconResId);
            nameTV.setText(accountIcon.getName());

            itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //返回选择的图标
                    returnIcon(accountIcon);
                    // Finishing right after setResult hands the RESULT_OK Intent back to the
                    // caller.
                    finish();
                }
            });

            return convertView;
        }

    }
}
