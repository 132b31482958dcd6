package bravevex.lonicera.preference;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import bravevex.lonicera.model.UserProfile;
import bravevex.lonicera.model.DateRange;
import bravevex.lonicera.stat.ChangeSort;
import bravevex.lonicera.stat.config.StatConfig;
import bravevex.lonicera.stat.config.StatPeriod;
import bravevex.lonicera.stat.config.StatType;

/**
 * 用户偏好，保存在 SharedPreferences
 */
public class PreferenceStore {
    private static final String KEY_USER_PROFILE = "userProfile";
    private static final String KEY_HOME_STAT_TYPE = "homeStatType";
    /**
     * A DateRange code, -1 for all time.
     */
    private static final String KEY_HOME_STAT_RANGE = "homeStatRange";
    private static final String KEY_HOME_STAT_SORT = "homeStatChangeSort";
    private static final String KEY_USER_CONFIG_ENABLED = "userConfigEnabled";

    private final SharedPreferences prefs;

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

    public void setUserProfile(UserProfile profile) {
        prefs.edit().putString(KEY_USER_PROFILE, profile.toJson().toString()).apply();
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
     * Whether the statistics tab shows the stored list as it is; false unless set.
     */
    public boolean isUserConfigEnabled() {
        return prefs.getBoolean(KEY_USER_CONFIG_ENABLED, false);
    }
}
