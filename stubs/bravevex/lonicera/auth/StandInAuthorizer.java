package bravevex.lonicera.auth;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the providers' sign-in SDKs (not served, and no provider is reachable here):
 * authorize answers with the identity that a run or test gave for the provider, and with none
 * reports nothing.
 */
public abstract class StandInAuthorizer extends Authorizer {
    private static final Map<Class<?>, String[]> IDENTITIES = new HashMap<>();

    protected StandInAuthorizer(Activity activity, boolean forLogin) {
        super(activity, forLogin);
    }

    /**
     * The account that the provider's next sign-ins answer with; a null id clears it.
     */
    public static void setIdentity(Class<? extends StandInAuthorizer> provider, String id, String nickname, String accessToken) {
        if (id == null) {
            IDENTITIES.remove(provider);
        } else {
            IDENTITIES.put(provider, new String[]{id, nickname, accessToken});
        }
    }

    @Override
    public void authorize() {
        String[] identity = IDENTITIES.get(getClass());
        if (identity != null) {
            notifyAuthorized(identity[0], identity[1], identity[2]);
        }
    }
}
