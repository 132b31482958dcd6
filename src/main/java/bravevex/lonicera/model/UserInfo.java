/*
 * Holds the signed-in user's account name and email and the ids and names of linked sign-in
 * accounts, and converts them to and from a JSON object keyed by KEYS.
 */
package bravevex.lonicera.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 登录用户的信息：账号、邮箱与绑定的第三方账户
 */
public class UserInfo implements Serializable {
    /**
     * Keys follow the field order, and both methods pair key and field by index, so a new field
     * must go at the same position in KEYS and in both methods.
     */
    private static final String[] KEYS = {"userId", "accountName", "email", "qqId", "qqName", "weiboId", "weiboName",
            "googleId", "googleName", "weixinId", "weixinName"};

    public String userId;
    public String accountName;
    public String email;
    public String qqId;
    public String qqName;
    public String weiboId;
    public String weiboName;
    public String googleId;
    public String googleName;
    public String weixinId;
    public String weixinName;

    /**
     * Missing keys stay null.
     */
    public static UserInfo fromJson(JSONObject json) {
        UserInfo info = new UserInfo();
        String[] values = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            // An absent key or a JSON null gives null, not the text "null".
            values[i] = json.isNull(KEYS[i]) ? null : json.optString(KEYS[i]);
        }
        info.userId = values[0];
        info.accountName = values[1];
        info.email = values[2];
        info.qqId = values[3];
        info.qqName = values[4];
        info.weiboId = values[5];
        info.weiboName = values[6];
        info.googleId = values[7];
        info.googleName = values[8];
        info.weixinId = values[9];
        info.weixinName = values[10];
        return info;
    }

    public JSONObject toJson() {
        String[] values = {userId, accountName, email, qqId, qqName, weiboId, weiboName, googleId, googleName, weixinId, weixinName};
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < KEYS.length; i++) {
                // JSONObject.put with a null value removes the key, so null fields are left out.
                json.put(KEYS[i], values[i]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
