package bravevex.lonicera.auth;

import android.app.Activity;

/**
 * Stand-in for the Google sign-in SDK (not served): see StandInAuthorizer.
 */
public class GoogleAuthorizer extends StandInAuthorizer {

    public GoogleAuthorizer(Activity activity, boolean forLogin) {
        super(activity, forLogin);
    }
}
