package bravevex.lonicera.auth;

import android.app.Activity;

/**
 * Stand-in for the Weibo sign-in SDK (not served, and no provider is reachable here): authorize
 * answers with the identity that a run or test gave through setIdentity, and with none reports
 * nothing.
 */
public class WeiboAuthorizer extends Authorizer {
    private static String[] identity;

    public WeiboAuthorizer(Activity activity, boolean forLogin) {
        super(activity, forLogin);
    }

    /**
     * The account that the next sign-ins answer with; a null id clears it.
     */
    public static void setIdentity(String id, String nickname, String accessToken) {
        identity = id == null ? null : new String[]{id, nickname, accessToken};
    }

    @Override
    public void authorize() {
        if (identity != null) {
            notifyAuthorized(identity[0], identity[1], identity[2]);
        }
    }
}
