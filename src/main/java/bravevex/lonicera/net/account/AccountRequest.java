/*
 * Base for requests to the account endpoints: the reply's data is read as the updated user, and
 * the setters add a provider's open id and access token, or a password, to the request body.
 */
package bravevex.lonicera.net.account;

import org.json.JSONObject;

import bravevex.lonicera.model.UserInfo;
import bravevex.lonicera.net.Request;

/**
 * 账户接口的请求，回复中是更新后的用户
 */
public class AccountRequest extends Request<UserInfo> {

    protected AccountRequest(String path) {
        super(path);
    }

    @Override
    protected UserInfo parse(JSONObject data) {
        return UserInfo.fromJson(data);
    }

    /**
     * The id of the account at the sign-in provider.
     */
    public void setOpenId(String openId) {
        put("openId", openId);
    }

    public void setAccessToken(String accessToken) {
        put("accessToken", accessToken);
    }

    public void setPassword(String password) {
        put("password", password);
    }
}
