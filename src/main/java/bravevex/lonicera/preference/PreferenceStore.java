/*
 * Reads and writes home-page settings and the fetched user profile in the SharedPreferences passed
 * in, keeping structured values as JSON text and enum choices by constant name. Getters fall back
 * to defaults when a key is absent and throw IllegalStateException when stored JSON cannot be
 * parsed. Nothing is held besides the preferences themselves.
 */
package bravevex.lonicera.preference;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.model.Account;
import bravevex.lonicera.model.AccountGroup;
import bravevex.lonicera.model.AccountGroupType;
import bravevex.lonicera.model.AccountType;
import bravevex.lonicera.model.DateRange;
import bravevex.lonicera.model.UserProfile;
import bravevex.lonicera.stat.ChangeSort;
import bravevex.lonicera.stat.config.StatConfig;
import bravevex.lonicera.stat.config.StatPeriod;
import bravevex.lonicera.stat.config.StatType;

/**
 * 用户偏好，保存在 SharedPreferences
 */
public class PreferenceStore {
    /**
     * Holds UserProfile.toJson text.
     */
    private static final String KEY_USER_PROFILE = "userProfile";
    /**
     * Holds a StatType constant name.
     */
    private static final String KEY_HOME_STAT_TYPE = "homeStatType";
    /**
     * A DateRange code, -1 for all time.
     */
    private static final String KEY_HOME_STAT_RANGE = "homeStatRange";
    /**
     * Holds a ChangeSort constant name.
     */
    private static final String KEY_HOME_STAT_SORT = "homeStatChangeSort";
    /**
     * A JSON array of [group type, account type or "", account id, account name] for each group.
     */
    private static final String KEY_TRACKED_ACCOUNTS = "trackedAccounts";
    private static final String KEY_USER_CONFIG_ENABLED = "userConfigEnabled";

    private final SharedPreferences prefs;

    /**
     * Each getter reads this instance at call time, so changes made elsewhere show on the next
     * call.
     */
    public PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * The profile fetched from the server, null before it was fetched.
     */
    public UserProfile getUserProfile() {
        String json = prefs.getString(KEY_USER_PROFILE, null);
        try {
            return json == null ? null : UserProfile.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null removes the kept profile.
     */
    public void setUserProfile(UserProfile profile) {
        prefs.edit().putString(KEY_USER_PROFILE, profile == null ? null : profile.toJson().toString()).apply();
    }

    /**
     * The statistic on the home page; by default this month's expense.
     */
    public StatConfig getHomeStatConfig() {
        // Defaults to THIS_MONTH's code; any negative stored code, such as -1, selects
        // StatPeriod.ALL instead of DateRange.of.
        int range = prefs.getInt(KEY_HOME_STAT_RANGE, DateRange.THIS_MONTH.code);
        // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
        StatConfig config = new StatConfig(StatType.valueOf(prefs.getString(KEY_HOME_STAT_TYPE, StatType.EXPENSE.name())),
                range < 0 ? StatPeriod.ALL : new StatPeriod(DateRange.of(range), 0));
        // The sort defaults to AMOUNT_IN.
        config.setChangeSort(ChangeSort.valueOf(prefs.getString(KEY_HOME_STAT_SORT, ChangeSort.AMOUNT_IN.name())));
        return config;
    }

    /**
     * The account groups on the home page, in order; none unless set.
     */
    public List<AccountGroup> getTrackedAccounts() {
        List<AccountGroup> groups = new ArrayList<>();
        try {
            // An absent key reads as an empty array, giving an empty list.
            JSONArray array = new JSONArray(prefs.getString(KEY_TRACKED_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONArray values = array.getJSONArray(i);
                AccountGroupType type = AccountGroupType.valueOf(values.getString(0));
                // Only a single-account group rebuilds an Account from slots 1 to 3.
                if (type == AccountGroupType.SOME_ACCOUNT) {
                    Account account = new Account();
                    account.type = AccountType.valueOf(values.getString(1));
                    account.accountId = values.getLong(2);
                    account.name = values.getString(3);
                    groups.add(new AccountGroup(account));
                } else {
                    // SOME_TYPE takes its AccountType from slot 1; any other type needs only slot
                    // 0.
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
        // A null list ends the loop at once and stores "[]", the same as an empty list.
        for (int i = 0; groups != null && i < groups.size(); i++) {
            AccountGroup group = groups.get(i);
            // Every row gets four slots: a group with no account type and no account is written as
            // its type name, "", 0 and "".
            array.put(new JSONArray().put(group.trackingType.name()).put(group.accountType == null ? "" : group.accountType.name())
                    .put(group.account == null ? 0 : group.account.accountId).put(group.account == null ? "" : group.account.name));
        }
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the new text.
        prefs.edit().putString(KEY_TRACKED_ACCOUNTS, array.toString()).apply();
    }

    /**
     * Whether the statistics tab shows the stored list as it is; false unless set.
     */
    public boolean isUserConfigEnabled() {
        return prefs.getBoolean(KEY_USER_CONFIG_ENABLED, false);
    }
}
