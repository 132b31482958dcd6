/*
 * Reads and writes one book's settings as typed values in the SharedPreferences it is given. Each
 * getter falls back to a default when nothing is stored: no reminder, auto sync off, sync only on
 * Wi-Fi, and the HOUR_1 interval. Setters write with apply, which updates the in-memory values at
 * once and queues the write to disk.
 */
package bravevex.lonicera.store;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bravevex.lonicera.model.CurrencyUtils;
import bravevex.lonicera.model.MemberInfo;
import bravevex.lonicera.model.ReminderHour;
import bravevex.lonicera.model.SyncIntervalOption;

/**
 * 当前账本的设置，保存在该账本自己的 SharedPreferences
 */
public class SettingsStore {
    private static final String KEY_REMINDER = "bookkeepingReminder";
    private static final String KEY_COMMON_CURRENCIES = "commonCurrencyCodes";
    private static final String KEY_AUTO_SYNC = "autoSync";
    private static final String KEY_SYNC_ONLY_WIFI = "syncOnlyWifi";
    private static final String KEY_SYNC_INTERVAL = "syncInterval";
    private static final String KEY_MEMBER_VIP = "memberVip";
    private static final String KEY_MEMBER_EXPIRE_TIME = "memberExpireTime";

    private final SharedPreferences prefs;

    public SettingsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public ReminderHour getBookkeepingReminder() {
        return ReminderHour.fromHour(prefs.getInt(KEY_REMINDER, ReminderHour.NONE.hour));
    }

    /**
     * The saved codes; before any are saved, the base currency followed by the common ones.
     */
    public List<String> getCommonCurrencyCodes(String baseCurrencyCode) {
        // Null means the codes were never saved, while an empty string is a saved empty list, so a
        // list with every code removed stays empty.
        String saved = prefs.getString(KEY_COMMON_CURRENCIES, null);
        if (saved != null) {
            return saved.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(saved.split(",")));
        }
        // Works on a copy so the list can be changed. Example: a base of EUR that is already among
        // the common codes moves to the front; a base code that is not there is simply inserted at
        // index 0.
        List<String> codes = new ArrayList<>(Arrays.asList(CurrencyUtils.commonCodes));
        codes.remove(baseCurrencyCode);
        codes.add(0, baseCurrencyCode);
        return codes;
    }

    public void setCommonCurrencyCodes(List<String> codes) {
        // Stored joined with commas, which getCommonCurrencyCodes splits apart again.
        prefs.edit().putString(KEY_COMMON_CURRENCIES, TextUtils.join(",", codes)).apply();
    }

    public boolean isAutoSync() {
        return prefs.getBoolean(KEY_AUTO_SYNC, false);
    }

    public void setAutoSync(boolean autoSync) {
        prefs.edit().putBoolean(KEY_AUTO_SYNC, autoSync).apply();
    }

    public boolean isSyncOnlyWifi() {
        return prefs.getBoolean(KEY_SYNC_ONLY_WIFI, true);
    }

    public void setSyncOnlyWifi(boolean onlyWifi) {
        prefs.edit().putBoolean(KEY_SYNC_ONLY_WIFI, onlyWifi).apply();
    }

    /**
     * The stored membership, null when none is stored; the app itself stores none.
     */
    public MemberInfo getMemberInfo() {
        // A stored expire time is what marks a membership as present; vip then defaults to false
        // when absent.
        if (!prefs.contains(KEY_MEMBER_EXPIRE_TIME)) {
            return null;
        }
        MemberInfo info = new MemberInfo();
        info.vip = prefs.getBoolean(KEY_MEMBER_VIP, false);
        info.expireTime = prefs.getLong(KEY_MEMBER_EXPIRE_TIME, 0);
        return info;
    }

    public SyncIntervalOption getSyncInterval() {
        return SyncIntervalOption.fromMinutes(prefs.getInt(KEY_SYNC_INTERVAL, SyncIntervalOption.HOUR_1.minutes));
    }

    public void setSyncInterval(SyncIntervalOption interval) {
        prefs.edit().putInt(KEY_SYNC_INTERVAL, interval.minutes).apply();
    }
}
