package bravevex.lonicera.preference;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import bravevex.lonicera.model.UserProfile;

/**
 * 用户偏好，保存在 SharedPreferences
 */
public class PreferenceStore {
    private static final String KEY_USER_PROFILE = "userProfile";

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
}
