package bravevex.lonicera.auth;

import android.app.Activity;

/**
 * Stand-in for the QQ sign-in SDK (not served): see StandInAuthorizer.
 */
public class QqAuthorizer extends StandInAuthorizer {

    public QqAuthorizer(Activity activity, boolean forLogin) {
        super(activity, forLogin);
    }
}
