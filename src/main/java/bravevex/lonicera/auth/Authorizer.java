package bravevex.lonicera.auth;

import android.app.Activity;
import android.content.Intent;

/**
 * 第三方账户授权：authorize 向提供方请求授权，成功后通知监听器
 */
public abstract class Authorizer {
    protected final Activity activity;
    /**
     * True when the sign-in logs in, false when it binds to the signed-in user.
     */
    protected final boolean forLogin;
    private AuthorizeListener listener;

    protected Authorizer(Activity activity, boolean forLogin) {
        this.activity = activity;
        this.forLogin = forLogin;
    }

    public void setAuthorizeListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public abstract void authorize();

    /**
     * Providers that answer through an activity result read it here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void notifyAuthorized(String id, String nickname, String accessToken) {
        if (listener != null) {
            listener.onAuthorized(id, nickname, accessToken);
        }
    }
}
