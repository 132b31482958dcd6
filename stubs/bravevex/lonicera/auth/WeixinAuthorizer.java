package bravevex.lonicera.auth;

import android.app.Activity;

/**
 * Stand-in for the WeChat sign-in SDK (not served): see StandInAuthorizer.
 */
public class WeixinAuthorizer extends StandInAuthorizer {

    public WeixinAuthorizer(Activity activity, boolean forLogin) {
        super(activity, forLogin);
    }
}
