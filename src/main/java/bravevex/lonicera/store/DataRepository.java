package bravevex.lonicera.store;

import android.content.SharedPreferences;

/**
 * 应用级的设置与登录账户，保存在 SharedPreferences
 */
public class DataRepository {
    private final SharedPreferences prefs;

    public DataRepository(SharedPreferences prefs) {
        this.prefs = prefs;
    }
}
