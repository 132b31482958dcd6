/*
 * Request to user/profile whose reply data parses into a UserProfile, with a callback that renames
 * the results: onResponse gets the code and profile, and the no-argument onFailure gets no error
 * code.
 */
package bravevex.lonicera.network.user;

import android.content.Context;

import org.json.JSONObject;

import bravevex.lonicera.activity.BaseActivity;
import bravevex.lonicera.model.UserProfile;
import bravevex.lonicera.net.Request;

/**
 * 读取登录用户的资料（昵称与头像）
 */
public class UserProfileRequest extends Request<UserProfile> {

    public UserProfileRequest(Context context) {
        super("user/profile");
    }

    @Override
    protected UserProfile parse(JSONObject data) {
        return UserProfile.fromJson(data);
    }

    /**
     * Gets onResponse with the reply's code and profile, or onFailure, without a toast, when no
     * reply came.
     */
    public class Callback extends Request<UserProfile>.Callback {

        public Callback(BaseActivity activity) {
            super(activity);
        }

        /**
         * Final so subclasses override onResponse instead; the profile is null when the reply had
         * no data.
         */
        @Override
        protected final void onResult(int code, UserProfile data) {
            onResponse(code, data);
        }

        /**
         * Final so an override cannot bring back the base callback's toast; the error code is
         * dropped.
         */
        @Override
        protected final void onFailure(int errorCode) {
            onFailure();
        }

        protected void onFailure() {
        }

        protected void onResponse(int resultCode, UserProfile profile) {
        }
    }
}
