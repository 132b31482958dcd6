package bravevex.lonicera.auth;

import android.app.Activity;

/**
 * Stand-in for the Weibo sign-in SDK (not served): see StandInAuthorizer.
 */
public class WeiboAuthorizer extends StandInAuthorizer {

    public WeiboAuthorizer(Activity activity, boolean forLogin) {
        super(activity, forLogin);
    }
}
