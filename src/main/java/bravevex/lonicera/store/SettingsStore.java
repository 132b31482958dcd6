package bravevex.lonicera.store;

import android.content.SharedPreferences;

/**
 * 当前账本的设置，保存在该账本自己的 SharedPreferences
 */
public class SettingsStore {
    private final SharedPreferences prefs;

    public SettingsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }
}
