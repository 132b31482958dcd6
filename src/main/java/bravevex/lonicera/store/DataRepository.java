package bravevex.lonicera.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicera.LoniceraApplication;
import bravevex.lonicera.model.DarkThemeMode;
import bravevex.lonicera.model.LanguageOption;
import bravevex.lonicera.model.UserInfo;
import bravevex.lonicera.theme.SkinStyleOption;
import bravevex.lonicera.transfer.importing.ImportConfig;

/**
 * 应用级的设置与登录账户，保存在 SharedPreferences
 */
public class DataRepository {
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_SKIN_STYLE = "skinStyle";
    private static final String KEY_DARK_THEME = "darkThemeMode";
    private static final String KEY_VIP = "vip";
    private static final String KEY_LATEST_VERSION_CODE = "latestVersionCode";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user";
    private static final String KEY_SERVER_URL = "serverUrl";
    private static final String KEY_LOGIN_ACCOUNT = "loginAccount";
    private static final String KEY_BEST_PRACTICES_VIEWED = "bestPracticesViewed";
    private static final String KEY_IMPORT_CONFIGS = "importConfigs";
    private static final String KEY_IMPORT_ENCODING = "importEncoding";
    /**
     * The cloud server on this machine; a run or test points serverUrl elsewhere.
     */
    private static final String DEFAULT_SERVER_URL = "http://localhost:8600/";

    private final SharedPreferences prefs;
    /**
     * The charset name that import files are read in, UTF-8 unless set.
     */
    public final String encoding;

    public DataRepository(SharedPreferences prefs) {
        this.prefs = prefs;
        this.encoding = prefs.getString(KEY_IMPORT_ENCODING, "UTF-8");
    }

    public LanguageOption getLanguage() {
        return LanguageOption.fromCode(prefs.getInt(KEY_LANGUAGE, LanguageOption.FOLLOW_SYSTEM.code));
    }

    public void setLanguage(LanguageOption language) {
        prefs.edit().putInt(KEY_LANGUAGE, language.code).apply();
    }

    public SkinStyleOption getSkinStyle() {
        return SkinStyleOption.fromCode(prefs.getInt(KEY_SKIN_STYLE, SkinStyleOption.DEFAULT.code));
    }

    public void setSkinStyle(SkinStyleOption skinStyle) {
        prefs.edit().putInt(KEY_SKIN_STYLE, skinStyle.code).apply();
    }

    public DarkThemeMode getDarkThemeMode() {
        return DarkThemeMode.fromCode(prefs.getInt(KEY_DARK_THEME, DarkThemeMode.NONE.code));
    }

    public void setDarkThemeMode(DarkThemeMode mode) {
        prefs.edit().putInt(KEY_DARK_THEME, mode.code).apply();
    }

    /**
     * VIP is a purchase; the app itself never sets it.
     */
    public boolean isVip() {
        return prefs.getBoolean(KEY_VIP, false);
    }

    /**
     * The newest version code the update check has seen, 0 before any check.
     */
    public int getLatestVersionCode() {
        return prefs.getInt(KEY_LATEST_VERSION_CODE, 0);
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(prefs.getString(KEY_TOKEN, null));
    }

    public String getServerUrl() {
        return prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public String getToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    /**
     * The signed-in user as the server last sent it; an empty one when none is stored.
     */
    private UserInfo getUserInfo() {
        String json = prefs.getString(KEY_USER, null);
        try {
            return json == null ? new UserInfo() : UserInfo.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores the user; null removes the stored one. Its account name is kept for the next login.
     */
    public void setUserInfo(UserInfo info) {
        SharedPreferences.Editor editor = prefs.edit().putString(KEY_USER, info == null ? null : info.toJson().toString());
        if (info != null && info.accountName != null) {
            editor.putString(KEY_LOGIN_ACCOUNT, info.accountName);
        }
        editor.apply();
    }

    /**
     * The account name of the last signed-in user, kept after logout; null before any login.
     */
    public String getLoginAccount() {
        return prefs.getString(KEY_LOGIN_ACCOUNT, null);
    }

    public boolean isBestPracticesViewed() {
        return prefs.getBoolean(KEY_BEST_PRACTICES_VIEWED, false);
    }

    public void setBestPracticesViewed(boolean viewed) {
        prefs.edit().putBoolean(KEY_BEST_PRACTICES_VIEWED, viewed).apply();
    }

    /**
     * Signs out and drops the kept profile, so the next user's profile is fetched.
     */
    public void logout() {
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USER).apply();
        LoniceraApplication.getInstance().getPreferenceStore().setUserProfile(null);
    }

    public String getUserId() {
        return getUserInfo().userId;
    }

    /**
     * The name the user signs in with.
     */
    public String getAccountName() {
        return getUserInfo().accountName;
    }

    public String getEmail() {
        return getUserInfo().email;
    }

    public String getQqId() {
        return getUserInfo().qqId;
    }

    public String getQqName() {
        return getUserInfo().qqName;
    }

    public String getWeiboId() {
        return getUserInfo().weiboId;
    }

    public String getWeiboName() {
        return getUserInfo().weiboName;
    }

    public String getGoogleId() {
        return getUserInfo().googleId;
    }

    public String getGoogleName() {
        return getUserInfo().googleName;
    }

    public String getWeixinId() {
        return getUserInfo().weixinId;
    }

    public String getWeixinName() {
        return getUserInfo().weixinName;
    }

    private List<ImportConfig> getImportConfigs() {
        List<ImportConfig> configs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_IMPORT_CONFIGS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                configs.add(ImportConfig.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return configs;
    }

    /**
     * Stores the templates; when the given one is marked last used, no other stays marked.
     */
    private void saveImportConfigs(List<ImportConfig> configs, ImportConfig changed) {
        JSONArray array = new JSONArray();
        for (ImportConfig config : configs) {
            if (changed.lastUsed && config != changed) {
                config.lastUsed = false;
            }
            array.put(config.toJson());
        }
        prefs.edit().putString(KEY_IMPORT_CONFIGS, array.toString()).apply();
    }

    /**
     * The import template used last, or null.
     */
    public ImportConfig getImportConfig(Context context) {
        for (ImportConfig config : getImportConfigs()) {
            if (config.lastUsed) {
                return config;
            }
        }
        return null;
    }

    /**
     * The import template with the id, or null.
     */
    public ImportConfig findImportConfig(Context context, long id) {
        for (ImportConfig config : getImportConfigs()) {
            if (config.id == id) {
                return config;
            }
        }
        return null;
    }

    public void addImportConfig(Context context, ImportConfig config) {
        List<ImportConfig> configs = getImportConfigs();
        configs.add(config);
        saveImportConfigs(configs, config);
    }

    /**
     * Replaces the template with the config's id.
     */
    public void updateImportConfig(Context context, ImportConfig config) {
        List<ImportConfig> configs = getImportConfigs();
        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).id == config.id) {
                configs.set(i, config);
            }
        }
        saveImportConfigs(configs, config);
    }
}
