package bravevex.lonicera.preference;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.model.Account;
import bravevex.lonicera.model.AccountGroup;
import bravevex.lonicera.model.AccountGroupType;
import bravevex.lonicera.model.AccountType;
import bravevex.lonicera.model.DateRange;
import bravevex.lonicera.stat.ChangeSort;
import bravevex.lonicera.stat.config.StatConfig;
import bravevex.lonicera.stat.config.StatPeriod;
import bravevex.lonicera.stat.config.StatType;

/**
 * 用户偏好，保存在 SharedPreferences
 */
public class PreferenceStore {
    private static final String KEY_HOME_STAT_TYPE = "homeStatType";
    /**
     * A DateRange code, -1 for all time.
     */
    private static final String KEY_HOME_STAT_RANGE = "homeStatRange";
    private static final String KEY_HOME_STAT_SORT = "homeStatChangeSort";
    /**
     * A JSON array of [group type, account type or "", account id, account name] for each group.
     */
    private static final String KEY_TRACKED_ACCOUNTS = "trackedAccounts";

    private final SharedPreferences prefs;

    public PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * The statistic on the home page; by default this month's expense.
     */
    public StatConfig getHomeStatConfig() {
        int range = prefs.getInt(KEY_HOME_STAT_RANGE, DateRange.THIS_MONTH.code);
        StatConfig config = new StatConfig(StatType.valueOf(prefs.getString(KEY_HOME_STAT_TYPE, StatType.EXPENSE.name())),
                range < 0 ? StatPeriod.ALL : new StatPeriod(DateRange.of(range), 0));
        config.setChangeSort(ChangeSort.valueOf(prefs.getString(KEY_HOME_STAT_SORT, ChangeSort.AMOUNT_IN.name())));
        return config;
    }

    /**
     * The account groups on the home page, in order; none unless set.
     */
    public List<AccountGroup> getTrackedAccounts() {
        List<AccountGroup> groups = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_TRACKED_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONArray values = array.getJSONArray(i);
                AccountGroupType type = AccountGroupType.valueOf(values.getString(0));
                if (type == AccountGroupType.SOME_ACCOUNT) {
                    Account account = new Account();
                    account.type = AccountType.valueOf(values.getString(1));
                    account.accountId = values.getLong(2);
                    account.name = values.getString(3);
                    groups.add(new AccountGroup(account));
                } else {
                    groups.add(type == AccountGroupType.SOME_TYPE ? new AccountGroup(AccountType.valueOf(values.getString(1)))
                            : new AccountGroup(type));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return groups;
    }

    /**
     * Null tracks none.
     */
    public void setTrackedAccounts(List<AccountGroup> groups) {
        JSONArray array = new JSONArray();
        for (int i = 0; groups != null && i < groups.size(); i++) {
            AccountGroup group = groups.get(i);
            array.put(new JSONArray().put(group.trackingType.name()).put(group.accountType == null ? "" : group.accountType.name())
                    .put(group.account == null ? 0 : group.account.accountId).put(group.account == null ? "" : group.account.name));
        }
        prefs.edit().putString(KEY_TRACKED_ACCOUNTS, array.toString()).apply();
    }
}
