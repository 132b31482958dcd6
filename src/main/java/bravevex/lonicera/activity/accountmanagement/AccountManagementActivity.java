/*
 * Builds the account-management option list and runs the email, password, third-party binding,
 * login-session, deletion and logout actions behind its rows. Each third-party row checks the
 * matching id on the account: if it is empty, the row starts that provider's Authorizer; otherwise
 * it opens a password dialog to unbind. An authorizer's listener passes the returned id and access
 * token into a bind request. Bind, unbind and delete requests all carry the account's user id and
 * token. Each one shows a loading indicator before TaskExecutor runs it and hides it in onFinish.
 * Successful bind or unbind results replace the account's UserInfo and refresh the options, while
 * deletion and logout end the session and finish the activity.
 */
package bravevex.lonicera.activity.accountmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import bravevex.android.sdk.task.TaskExecutor;
import bravevex.lonicera.Navigator;
import bravevex.lonicera.activity.setting.AbstractOptionActivity;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.model.UserInfo;
import bravevex.lonicera.net.account.BindGoogleRequest;
import bravevex.lonicera.net.account.BindQqRequest;
import bravevex.lonicera.net.account.BindWeiboRequest;
import bravevex.lonicera.net.account.BindWeixinRequest;
import bravevex.lonicera.net.account.DeleteAccountRequest;
import bravevex.lonicera.net.account.UnbindGoogleRequest;
import bravevex.lonicera.net.account.UnbindQqRequest;
import bravevex.lonicera.net.account.UnbindWeiboRequest;
import bravevex.lonicera.net.account.UnbindWeixinRequest;
import bravevex.lonicera.auth.Authorizer;
import bravevex.lonicera.auth.AuthorizeListener;
import bravevex.lonicera.auth.GoogleAuthorizer;
import bravevex.lonicera.auth.QqAuthorizer;
import bravevex.lonicera.auth.WeiboAuthorizer;
import bravevex.lonicera.auth.WeixinAuthorizer;
import bravevex.lonicera.widget.ActionDialog;
import bravevex.lonicera.widget.ClickListener;
import bravevex.lonicera.widget.ConfirmDialog;
import bravevex.lonicera.widget.InputDialog;

/**
 * 账户管理页
 */
public class AccountManagementActivity extends AbstractOptionActivity {
    /**
     * The dialog fields are kept so that opening a new dialog of the same kind first dismisses the
     * old instance, and so that onDestroy can dismiss whatever is still showing.
     */
    private ActionDialog deleteDialog;
    private ConfirmDialog logoutDialog;
    private InputDialog passwordDialog;
    /**
     * The four authorizer fields are assigned only in initAuthorizers, which runs from onCreate.
     * The option clicks and onActivityResult then use them directly, with no null checks.
     */
    private Authorizer qqAuthorizer;//QQ授权器
    private Authorizer weiboAuthorizer;//微博授权器
    private Authorizer googleAuthorizer;//Google授权器
    private Authorizer weixinAuthorizer;//微信授权器

    /**
     * These are the type codes passed to showPasswordDialog. They choose the dialog title and
     * confirm label and, once a password is entered, which request is sent. The values only need
     * to be distinct from one another.
     */
    private static final int UNBIND_QQ = 1;
    private static final int UNBIND_WEIBO = 2;
    private static final int UNBIND_GOOGLE = 3;
    private static final int UNBIND_WEIXIN = 4;
    private static final int DELETE = 100;

    /**
     * Creates one authorizer per provider, each built with this activity and false. Each listener
     * drops the nickname it receives and forwards only the id and access token to the matching
     * bind method, so a bind request starts only after the provider authorizes.
     */
    private void initAuthorizers() {
        qqAuthorizer = new QqAuthorizer(this, false);
        qqAuthorizer.setAuthorizeListener(new AuthorizeListener() {
            @Override
            public void onAuthorized(String id, String nickname, String accessToken) {
                bindQq(id, accessToken);
            }
        });
        googleAuthorizer = new GoogleAuthorizer(this, false);
        googleAuthorizer.setAuthorizeListener(new AuthorizeListener() {
            @Override
            public void onAuthorized(String id, String nickname, String accessToken) {
                bindGoogle(id, accessToken);
            }
        });
        weiboAuthorizer = new WeiboAuthorizer(this, false);
        weiboAuthorizer.setAuthorizeListener(new AuthorizeListener() {
            @Override
            public void onAuthorized(String id, String nickname, String accessToken) {
                bindWeibo(id, accessToken);
            }
        });
        weixinAuthorizer = new WeixinAuthorizer(this, false);
        weixinAuthorizer.setAuthorizeListener(new AuthorizeListener() {
            @Override
            public void onAuthorized(String id, String nickname, String accessToken) {
                bindWeixin(id, accessToken);
            }
        });
    }

    /**
     * Sends a bind request that pairs the signed-in user (user id plus session token) with the QQ
     * open id and access token. A 200 with non-null data stores the returned UserInfo and
     * refreshes the rows, so the QQ row then shows the new name. A 450 shows the "bound to another
     * account" message, and any other code, including 200 with null data, shows the unknown-error
     * toast.
     */
    private void bindQq(String qqid, String qqToken) {
        BindQqRequest bindQQRequest = new BindQqRequest();
        bindQQRequest.setUserId(getAccount().getUserId());
        bindQQRequest.setToken(getAccount().getToken());
        bindQQRequest.setOpenId(qqid);
        bindQQRequest.setAccessToken(qqToken);
        // Callback is an inner class of the request type, so it is created through the request
        // instance. It receives this activity as its constructor argument.
        bindQQRequest.setCallback(bindQQRequest.new Callback(this) {
            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onResult(int code, UserInfo data) {
                if (code == 200 && data != null) {
                    getAccount().setUserInfo(data);
                    showToast(R.string.account_management_bind_success);
                    refreshOptions();
                } else if (code == 450) {
                    showToast(R.string.account_management_bound_other);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        // Loading is shown just before the request is queued, and the callback's onFinish hides it
        // again, whatever the result code.
        showLoading();
        TaskExecutor.execute(bindQQRequest);
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.account_management);
    }

    @Override
    public void initOptions() {
        // The value text comes from getEmailText. A click opens the bind-email screen while no
        // email is set, and the email screen once one is.
        options.add(new OptionItem(getString(R.string.com_email), getEmailText(), false, false, new OptionClickListener() {
            @Override
            public void onClick(View view, OptionItem optionItem) {
                if (TextUtils.isEmpty(getAccount().getEmail())) {
                    Navigator.openBindEmail(AccountManagementActivity.this);
                } else {
                    Navigator.openEmail(AccountManagementActivity.this);
                }
            }

        }));

        if (!TextUtils.isEmpty(getAccount().getEmail())) {//只有在已绑定邮箱的情况下才出现此条目
            // Whether this row exists is decided each time initOptions runs. An email bound later
            // only adds the row when the options are built again.
            options.add(new OptionItem(getString(R.string.com_password), getString(R.string.com_modify_password), false, false, new OptionClickListener() {
                @Override
                public void onClick(View view, OptionItem optionItem) {
                    Navigator.openModifyPassword(AccountManagementActivity.this);
                }
            }));
        }

        // Each third-party row decides at click time, from the current account, whether to
        // authorize (empty id) or to unbind (id present). Its value text from getWeixinText is
        // computed once, when the row is built.
        options.add(new OptionItem(getString(R.string.account_management_weixin), getWeixinText(), false, false, new OptionClickListener() {
            @Override
            public void onClick(View view, OptionItem optionItem) {
                if (TextUtils.isEmpty(getAccount().getWeixinId())) {//未绑定微信，执行绑定微信
                    weixinAuthorizer.authorize();
                } else {//已绑定微信，执行解绑微信
                    showPasswordDialog(UNBIND_WEIXIN);
                }
            }
        }));
        options.add(new OptionItem(getString(R.string.account_management_qq), getQqText(), false, false, new OptionClickListener() {
            @Override
            public void onClick(View view, OptionItem optionItem) {
                if (TextUtils.isEmpty(getAccount().getQqId())) {//未绑定QQ，执行绑定QQ
                    qqAuthorizer.authorize();
                } else {//已绑定QQ，执行解绑QQ
                    showPasswordDialog(UNBIND_QQ);
                }
            }
        }));
        options.add(new OptionItem(getString(R.string.account_management_weibo), getWeiboText(), false, false, new OptionClickListener() {
            @Override
            public void onClick(View view, OptionItem optionItem) {
                if (TextUtils.isEmpty(getAccount().getWeiboId())) {//未绑定微博，执行绑定微博
                    weiboAuthorizer.authorize();
                } else {//已绑定微博，执行解绑微博
                    showPasswordDialog(UNBIND_WEIBO);
                }
            }
        }));
        options.add(new OptionItem(getString(R.string.account_management_google), getGoogleText(), false, false, new OptionClickListener() {
            @Override
            public void onClick(View view, OptionItem optionItem) {
                if (TextUtils.isEmpty(getAccount().getGoogleId())) {//未绑定Google，执行绑定Google
                    googleAuthorizer.authorize();
                } else {//已绑定Google，执行解绑Google
                    showPasswordDialog(UNBIND_GOOGLE);
                }
            }
        }));
        // These last three rows pass null as value text and only open a screen or a dialog; none
        // of them reads account state when built.
        options.add(new OptionItem(getString(R.string.account_management_login_session), null, false, false, new OptionClickListener() {
            @Override
            public void onClick(View view, OptionItem optionItem) {
                Navigator.openLoginSessions(AccountManagementActivity.this);
            }
        }));
        options.add(new OptionItem(getString(R.string.account_management_delete), null, false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem item) {
                // Deletion takes two confirmations: the ActionDialog warning first, then the
                // password dialog opened from its confirm button.
                showDeleteDialog();
            }
        }));
        options.add(new OptionItem(getString(R.string.com_exit_login), null, false, false, new OptionClickListener() {
            @Override
            public void onClick(View v, OptionItem item) {
                showLogoutDialog();
            }
        }));
    }

    /**
     * Returns the bound email, or the "not bound" string when the email is null or empty.
     */
    private String getEmailText() {
        String email = getAccount().getEmail();
        if (TextUtils.isEmpty(email)) {
            return getString(R.string.account_management_not_bound);
        } else {
            return email;
        }
    }

    /**
     * Returns the Weixin nickname only when both the id and the name are non-empty. If the id is
     * set but the name is empty, the row reads "not bound", yet clicking it still goes to
     * unbinding because the click handler checks only the id.
     */
    private String getWeixinText() {
        if (TextUtils.isEmpty(getAccount().getWeixinId())) {
            return getString(R.string.account_management_not_bound);
        }

        String weixinName = getAccount().getWeixinName();
        if (TextUtils.isEmpty(weixinName)) {
            return getString(R.string.account_management_not_bound);
        }

        return weixinName;
    }
    /**
     * Follows the same rule as getWeixinText. For example, a QQ id with an empty QQ name yields
     * "not bound".
     */
    private String getQqText() {
        if (TextUtils.isEmpty(getAccount().getQqId())) {
            return getString(R.string.account_management_not_bound);
        }

        String qqName = getAccount().getQqName();
        if (TextUtils.isEmpty(qqName)) {
            return getString(R.string.account_management_not_bound);
        }

        return qqName;
    }
    /**
     * Follows the same id-then-name rule for Weibo.
     */
    private String getWeiboText() {
        if (TextUtils.isEmpty(getAccount().getWeiboId())) {
            return getString(R.string.account_management_not_bound);
        }

        String weiboName = getAccount().getWeiboName();
        if (TextUtils.isEmpty(weiboName)) {
            return getString(R.string.account_management_not_bound);
        }

        return weiboName;
    }

    /**
     * Follows the same id-then-name rule for Google.
     */
    private String getGoogleText() {
        if (TextUtils.isEmpty(getAccount().getGoogleId())) {
            return getString(R.string.account_management_not_bound);
        }

        String googleName = getAccount().getGoogleName();
        if (TextUtils.isEmpty(googleName)) {
            return getString(R.string.account_management_not_bound);
        }

        return googleName;
    }
    /**
     * Replaces any earlier logout dialog with a new one whose confirm button signs out.
     */
    private void showLogoutDialog() {
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }

        logoutDialog = new ConfirmDialog(this);
        logoutDialog.setMessage(getString(R.string.setting_logout_dialog_message));
        logoutDialog.setCancelText(getString(R.string.app_cancel));
        logoutDialog.setConfirmButton(getString(R.string.app_sign_out), new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The activity may already be closing when the button is tapped; returning here
                // avoids logging out or finishing twice.
                if (isFinishing()) {
                    return;
                }

                if (!getAccount().isLoggedIn()) {
                    // Uses the application context for the toast because the activity may be
                    // finishing, and in the success path finish() is called right after.
                    Toast.makeText(getApplicationContext(), R.string.app_login_none, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Logs out before finish(), so whatever screen comes next sees the account as
                // signed out.
                getAccount().logout();
                Toast.makeText(getApplicationContext(), R.string.app_logouted, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        logoutDialog.show();
    }

    /**
     * Replaces any earlier delete dialog with a warning dialog whose confirm button leads on to
     * the password prompt.
     */
    private void showDeleteDialog() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }

        deleteDialog = new ActionDialog(this);
        deleteDialog.setTitle(R.string.account_management_delete);
        deleteDialog.setMessage(getString(R.string.account_management_delete_alert));
        deleteDialog.setCancelText(getString(R.string.app_cancel));
        // Only the confirm button's colour is set here; setConfirmButton below supplies its text
        // and click action.
        deleteDialog.getConfirmButton().setTextColor(getResources().getColor(R.color.red));
        deleteDialog.setConfirmButton(getString(R.string.app_delete), new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // If no email is bound, showPasswordDialog only shows a toast and returns. The
                // warning dialog still closes on the next line, and nothing is sent.
                showPasswordDialog(DELETE);
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Works like bindQq but for Weibo: the same fields, the same result codes (200, 450, anything
     * else) and the same loading handling.
     */
    private void bindWeibo(String weiboId, String weiboToken) {
        BindWeiboRequest bindWeiboRequest = new BindWeiboRequest();
        bindWeiboRequest.setUserId(getAccount().getUserId());
        bindWeiboRequest.setToken(getAccount().getToken());
        bindWeiboRequest.setOpenId(weiboId);
        bindWeiboRequest.setAccessToken(weiboToken);
        bindWeiboRequest.setCallback(bindWeiboRequest.new Callback(this) {
            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onResult(int code, UserInfo data) {
                if (code == 200 && data != null) {
                    getAccount().setUserInfo(data);
                    showToast(R.string.account_management_bind_success);
                    refreshOptions();
                } else if (code == 450) {
                    showToast(R.string.account_management_bound_other);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(bindWeiboRequest);
    }
    /**
     * Works like bindQq but for Weixin, with the same codes and the same refresh on success.
     */
    private void bindWeixin(String weixinId, String weixinToken) {
        BindWeixinRequest bindWeixinRequest = new BindWeixinRequest();
        bindWeixinRequest.setUserId(getAccount().getUserId());
        bindWeixinRequest.setToken(getAccount().getToken());
        bindWeixinRequest.setOpenId(weixinId);
        bindWeixinRequest.setAccessToken(weixinToken);
        bindWeixinRequest.setCallback(bindWeixinRequest.new Callback(this) {
            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onResult(int code, UserInfo data) {
                if (code == 200 && data != null) {
                    getAccount().setUserInfo(data);
                    showToast(R.string.account_management_bind_success);
                    refreshOptions();
                } else if (code == 450) {
                    showToast(R.string.account_management_bound_other);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(bindWeixinRequest);
    }
    /**
     * Works like bindQq but for Google, with the same codes and the same refresh on success.
     */
    private void bindGoogle(String googleId, String googleToken) {
        BindGoogleRequest bindGoogleRequest = new BindGoogleRequest();
        bindGoogleRequest.setUserId(getAccount().getUserId());
        bindGoogleRequest.setToken(getAccount().getToken());
        bindGoogleRequest.setOpenId(googleId);
        bindGoogleRequest.setAccessToken(googleToken);
        bindGoogleRequest.setCallback(bindGoogleRequest.new Callback(this) {
            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onResult(int code, UserInfo data) {
                if (code == 200 && data != null) {
                    getAccount().setUserInfo(data);
                    showToast(R.string.account_management_bind_success);
                    refreshOptions();
                } else if (code == 450) {
                    showToast(R.string.account_management_bound_other);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(bindGoogleRequest);
    }

    /**
     * Every unbind and the delete action pass through here, and all of them need the account
     * password. So an account with no email bound gets a toast and no dialog. The type both labels
     * the dialog and selects the request sent from the confirm button.
     */
    private void showPasswordDialog(final int type) {
        if (TextUtils.isEmpty(getAccount().getEmail())) {
            showToast(R.string.account_management_not_bound_email);
            return;
        }

        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }

        passwordDialog = new InputDialog(this, true);
        // Caps the typed password at 32 characters; longer input is cut off by the filter rather
        // than rejected.
        passwordDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        passwordDialog.getEditText().setHint(R.string.com_enter_password);
        // Only the five known type codes set a title and confirm label; any other value keeps the
        // dialog's defaults.
        if (type == UNBIND_WEIXIN) {
            passwordDialog.setTitle(R.string.account_management_unbind_weixin);
            passwordDialog.getConfirmButton().setText(R.string.account_management_unbind);
        } else if (type == UNBIND_QQ) {
            passwordDialog.setTitle(R.string.account_management_unbind_qq);
            passwordDialog.getConfirmButton().setText(R.string.account_management_unbind);
        } else if (type == UNBIND_WEIBO) {
            passwordDialog.setTitle(R.string.account_management_unbind_weibo);
            passwordDialog.getConfirmButton().setText(R.string.account_management_unbind);
        } else if (type == UNBIND_GOOGLE) {
            passwordDialog.setTitle(R.string.account_management_unbind_google);
            passwordDialog.getConfirmButton().setText(R.string.account_management_unbind);
        } else if (type == DELETE) {
            passwordDialog.setTitle(R.string.account_management_delete);
            passwordDialog.getConfirmButton().setText(R.string.account_management_delete);
        }

        // The listener captures the final type, so each dialog instance stays bound to the action
        // it was opened for even if another dialog replaces the field later.
        passwordDialog.getConfirmButton().setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                String password = passwordDialog.getInputText();
                // An empty entry shows a prompt and leaves the dialog open. Nothing is sent until
                // a non-empty password is given.
                if (TextUtils.isEmpty(password)) {
                    showToast(R.string.com_enter_password);
                    return;
                }

                // The dialog is dismissed before the request starts. A wrong password is then
                // reported by toast, and the user must reopen the dialog.
                passwordDialog.dismiss();
                if (type == UNBIND_WEIXIN) {
                    unbindWeixin(password);
                } else if (type == UNBIND_QQ) {
                    unbindQq(password);
                } else if (type == UNBIND_WEIBO) {
                    unbindWeibo(password);
                } else if (type == UNBIND_GOOGLE) {
                    unbindGoogle(password);
                } else if (type == DELETE) {
                    deleteAccount(password);
                }
            }
        });

        passwordDialog.show();
    }

    /**
     * Sends the account password, not a provider token, to unbind QQ. A 200 with non-null data
     * stores the returned UserInfo and refreshes the rows, so the QQ row reads "not bound" if the
     * returned id is empty. A 403 shows the "email not bound" message, a 1001 shows "password
     * incorrect", and anything else shows the unknown-error toast.
     */
    private void unbindQq(String password) {
        UnbindQqRequest unbindQQRequest = new UnbindQqRequest();
        unbindQQRequest.setUserId(getAccount().getUserId());
        unbindQQRequest.setToken(getAccount().getToken());
        unbindQQRequest.setPassword(password);
        unbindQQRequest.setCallback(unbindQQRequest.new Callback(this) {
            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onResult(int code, UserInfo data) {
                if (code == 200 && data != null) {
                    getAccount().setUserInfo(data);
                    showToast(R.string.account_management_unbind_success);
                    refreshOptions();
                } else if (code == 403) {
                    showToast(R.string.account_management_not_bound_email);
                } else if (code == 1001) {
                    showToast(R.string.com_password_incorrect);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(unbindQQRequest);
    }

    /**
     * Works like unbindQq but for Weibo, with the same codes (200, 403, 1001, anything else).
     */
    private void unbindWeibo(String password) {
        UnbindWeiboRequest unbindWeiboRequest = new UnbindWeiboRequest();
        unbindWeiboRequest.setUserId(getAccount().getUserId());
        unbindWeiboRequest.setToken(getAccount().getToken());
        unbindWeiboRequest.setPassword(password);
        unbindWeiboRequest.setCallback(unbindWeiboRequest.new Callback(this) {
            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onResult(int code, UserInfo data) {
                if (code == 200 && data != null) {
                    getAccount().setUserInfo(data);
                    showToast(R.string.account_management_unbind_success);
                    refreshOptions();
                } else if (code == 403) {
                    showToast(R.string.account_management_not_bound_email);
                } else if (code == 1001) {
                    showToast(R.string.com_password_incorrect);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(unbindWeiboRequest);
    }
    /**
     * Works like unbindQq but for Weixin, with the same codes and the same refresh on success.
     */
    private void unbindWeixin(String password) {
        UnbindWeixinRequest unbindWeixinRequest = new UnbindWeixinRequest();
        unbindWeixinRequest.setUserId(getAccount().getUserId());
        unbindWeixinRequest.setToken(getAccount().getToken());
        unbindWeixinRequest.setPassword(password);
        unbindWeixinRequest.setCallback(unbindWeixinRequest.new Callback(this) {
            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onResult(int code, UserInfo data) {
                if (code == 200 && data != null) {
                    getAccount().setUserInfo(data);
                    showToast(R.string.account_management_unbind_success);
                    refreshOptions();
                } else if (code == 403) {
                    showToast(R.string.account_management_not_bound_email);
                } else if (code == 1001) {
                    showToast(R.string.com_password_incorrect);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(unbindWeixinRequest);
    }
    /**
     * Works like unbindQq but for Google, with the same 403 and 1001 handling. The only difference
     * is that its success branch checks code 200 alone and hands data to setUserInfo as received.
     */
    private void unbindGoogle(String password) {
        UnbindGoogleRequest unbindGoogleRequest = new UnbindGoogleRequest();
        unbindGoogleRequest.setUserId(getAccount().getUserId());
        unbindGoogleRequest.setToken(getAccount().getToken());
        unbindGoogleRequest.setPassword(password);
        unbindGoogleRequest.setCallback(unbindGoogleRequest.new Callback(this) {
            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onResult(int code, UserInfo data) {
                if (code == 200) {
                    getAccount().setUserInfo(data);
                    showToast(R.string.account_management_unbind_success);
                    refreshOptions();
                } else if (code == 403) {
                    showToast(R.string.account_management_not_bound_email);
                } else if (code == 1001) {
                    showToast(R.string.com_password_incorrect);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(unbindGoogleRequest);
    }

    /**
     * Sends the password to delete the account. Only code 200 is checked for success, and the
     * returned data is not used. On success the account is logged out, a toast is shown and the
     * activity finishes; 403 and 1001 are handled as in the unbind methods.
     */
    private void deleteAccount(String password) {
        DeleteAccountRequest deleteAccountRequest = new DeleteAccountRequest();
        deleteAccountRequest.setUserId(getAccount().getUserId());
        deleteAccountRequest.setToken(getAccount().getToken());
        deleteAccountRequest.setPassword(password);
        deleteAccountRequest.setCallback(deleteAccountRequest.new Callback(this) {
            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onResult(int code, UserInfo data) {
                if (code == 200) {
                    // Logs out before finish(), so no session token for the deleted account stays
                    // active in the app.
                    getAccount().logout();
                    showToast(R.string.account_management_delete_success);
                    finish();
                } else if (code == 403) {
                    showToast(R.string.account_management_not_bound_email);
                } else if (code == 1001) {
                    showToast(R.string.com_password_incorrect);
                } else {
                    showToast(R.string.com_unknown_error);
                }
            }
        });
        showLoading();
        TaskExecutor.execute(deleteAccountRequest);
    }

    /**
     * Hands every result, unchanged, to all four authorizers in a fixed order after the
     * superclass. Each authorizer receives results from flows it did not start, and the fields
     * must already be set, which onCreate ensures.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        qqAuthorizer.onActivityResult(requestCode, resultCode, data);
        weiboAuthorizer.onActivityResult(requestCode, resultCode, data);
        googleAuthorizer.onActivityResult(requestCode, resultCode, data);
        weixinAuthorizer.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The authorizers are created after super.onCreate, so their constructors receive an
        // activity whose base setup has already run.
        initAuthorizers();
    }

    /**
     * Dismisses any dialog that is still held and clears the field, so no dialog outlives the
     * activity that created it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }

        if (logoutDialog != null) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }

        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }
}
