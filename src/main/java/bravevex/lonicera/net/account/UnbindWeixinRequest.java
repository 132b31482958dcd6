/*
 * Account request posted to the path that unlinks a Weixin sign-in.
 */
package bravevex.lonicera.net.account;

/**
 * 解绑微信
 */
public class UnbindWeixinRequest extends AccountRequest {

    public UnbindWeixinRequest() {
        super("account/unbind/weixin");
    }
}
