/*
 * Request to user/verifyPassword with a username and password; the outcome is the reply code, as
 * no data is parsed.
 */
package bravevex.lonicera.net.user;

import bravevex.lonicera.net.Request;

/**
 * 验证登录密码
 */
public class VerifyPasswordRequest extends Request<Void> {

    public VerifyPasswordRequest() {
        super("user/verifyPassword");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        put("password", password);
    }
}
