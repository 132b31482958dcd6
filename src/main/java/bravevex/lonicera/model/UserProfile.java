/*
 * Holds the user's nickname and photo uri and converts them to and from a JSON object keyed
 * "nickname" and "photo".
 */
package bravevex.lonicera.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料：昵称与头像
 */
public class UserProfile {
    public String nickname;
    /**
     * The photo's uri.
     */
    public String photo;

    /**
     * Missing keys stay null.
     */
    public static UserProfile fromJson(JSONObject json) {
        UserProfile profile = new UserProfile();
        profile.nickname = json.isNull("nickname") ? null : json.optString("nickname");
        profile.photo = json.isNull("photo") ? null : json.optString("photo");
        return profile;
    }

    public JSONObject toJson() {
        try {
            // A null field removes its key, so fromJson reads it back as null.
            return new JSONObject().put("nickname", nickname).put("photo", photo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
