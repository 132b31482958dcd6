package bravevex.lonicera.preference;

import android.content.SharedPreferences;

/**
 * 用户偏好，保存在 SharedPreferences
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }
}
