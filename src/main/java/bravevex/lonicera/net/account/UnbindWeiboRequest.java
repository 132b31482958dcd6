/*
 * Account request posted to the path that unlinks a Weibo sign-in.
 */
package bravevex.lonicera.net.account;

/**
 * 解绑微博
 */
public class UnbindWeiboRequest extends AccountRequest {

    public UnbindWeiboRequest() {
        super("account/unbind/weibo");
    }
}
