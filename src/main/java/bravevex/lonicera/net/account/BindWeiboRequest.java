/*
 * Account request posted to the path that links a Weibo sign-in.
 */
package bravevex.lonicera.net.account;

/**
 * 绑定微博
 */
public class BindWeiboRequest extends AccountRequest {

    public BindWeiboRequest() {
        super("account/bind/weibo");
    }
}
