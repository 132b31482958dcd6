/*
 * Account request posted to the path that links a Weixin sign-in.
 */
package bravevex.lonicera.net.account;

/**
 * 绑定微信
 */
public class BindWeixinRequest extends AccountRequest {

    public BindWeixinRequest() {
        super("account/bind/weixin");
    }
}
